/*
 * Builds a ticket dashboard of three pie charts and two bar charts from the static jsonObject,
 * which must be assigned before the view is created. onCreateView inflates the layout, prepares
 * each chart through the shared configuration helpers, reads the SLA name array, and then passes
 * each summary sub-object to a parser. Each parser fills parallel value and label lists and draws
 * its chart. The SLA array sets the slices of the priority chart, the stacks and legend of the age
 * chart, and the bars of the average resolution chart. Parse errors are printed and passed to
 * CheckSaveLog.checkToWriteFile.
 */
package com.lanretec.tmadmin.verticle.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.lanretec.tmadmin.R;
import com.lanretec.tmadmin.utils.Constants;
import com.lanretec.tmadmin.utils.CheckSaveLog;
import com.lanretec.tmadmin.verticle.common.chartconfigurations.BarChartConfigurations;
import com.lanretec.tmadmin.verticle.common.chartconfigurations.PieChartConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDashboardFragment extends Fragment {
    private Context mContext;
    private CardView myTicketSummaryCV, mtTicketSummaryByStateCV, myTicketSummaryByPriorityCV, myTicketSummaryByAgeCV;
    private RelativeLayout chartMainLayout;
    private LinearLayout avgResLegendLayout, barChartLgendLayout;
    /**
     * Embedded JSON that getAvgResolutionTime reads instead of jsonObject; each SLA name is looked
     * up as a key here, so an SLA name without a matching key makes getJSONObject throw.
     */
    private String avgResolutionTime = "{\"averageResolutionTime\":{\"P1\":{\"originalTime\":\"4\",\"avgTime\":\"3\"},\"P2\":{\"originalTime\":\"8\",\"avgTime\":\"9\"},\"P3\":{\"originalTime\":\"16\",\"avgTime\":\"16\"}}}";
    /**
     * Static and shared by every instance; when it is still null at onCreateView, the charts are
     * configured but given no data.
     */
    public static JSONObject jsonObject;
    /**
     * Palettes are indexed per label or stack position, so each must hold at least as many colors
     * as its chart has labels: 2 for the summary, 3 for state, 10 for priority, 8 for age (four
     * colors, each used twice); avgResColor is sized to SLA in getAvgResolutionTime.
     */
    private int avgResColor[], myTicketSummaryColor[] = {Color.rgb(202, 60, 60), Color.rgb(126, 175, 88)},
            myTicketByStateColor[] = {Color.rgb(202, 60, 60), Color.rgb(67, 158, 193), Color.rgb(126, 175, 88)},
            myTicketByPriorityColor[] = {Color.rgb(202, 60, 60), Color.rgb(67, 158, 193), Color.rgb(126, 175, 88), Color.rgb(251, 63, 0),
                    Color.rgb(54, 71, 62), Color.rgb(121, 85, 72), Color.rgb(245, 124, 0), Color.rgb(96, 125, 139),
                    Color.rgb(175, 180, 43), Color.rgb(81, 45, 168)},
            myTicketByAgeColor[] = {Color.rgb(202, 60, 60), Color.rgb(67, 158, 193), Color.rgb(126, 175, 88), Color.rgb(251, 63, 0),
                    Color.rgb(202, 60, 60), Color.rgb(67, 158, 193), Color.rgb(126, 175, 88), Color.rgb(251, 63, 0)};
    /**
     * Priority names read from the "SLA" array; their order sets slice order, stack order inside
     * each age bar, legend order and bar order for resolution time.
     */
    private String SLA[];
    private PieChart myTicketChart, openTicketByState, openTicketByPriority;
    protected BarChart avgResolutionChart, openTicketByAge;
    private ProgressBar progressBar;
    /**
     * Scratch lists reassigned by each pie parser; index i of xVals labels entry i of yVals1, and
     * addDataToChart relies on that pairing for legend colors.
     */
    private ArrayList<PieEntry> yVals1;
    private ArrayList<String> xVals;

    public MyDashboardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, binds and configures the views, then fills charts in a fixed order: SLA
     * must be read before the priority, age and resolution parsers, which all loop over it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_dashboard, container, false);

        mContext = getActivity();
        chartMainLayout = (RelativeLayout) view.findViewById(R.id.chartMainLayout);

        barChartLgendLayout = (LinearLayout) view.findViewById(R.id.legendLayout);
        avgResLegendLayout = (LinearLayout) view.findViewById(R.id.avgResolutionLegendLayout);

        myTicketSummaryCV = (CardView) view.findViewById(R.id.myTicketSummaryCardView);
        mtTicketSummaryByStateCV = (CardView) view.findViewById(R.id.openTicketSummaryByStateCardView);
        myTicketSummaryByPriorityCV = (CardView) view.findViewById(R.id.openTicketSummaryByPriorityCardView);
        myTicketSummaryByAgeCV = (CardView) view.findViewById(R.id.openTicketSummaryByAgeCardView);

        myTicketChart = (PieChart) view.findViewById(R.id.myTicketSummaryPieChart);
        // The configuration helper returns the chart it set up, so the field is reassigned with
        // that return value.
        myTicketChart = PieChartConfiguration.pieChart(mContext, myTicketChart, 0, "", true);

        openTicketByState = (PieChart) view.findViewById(R.id.openTicketSummaryByStatePieChart);
        openTicketByState = PieChartConfiguration.pieChart(mContext, openTicketByState, 0, "", true);

        openTicketByPriority = (PieChart) view.findViewById(R.id.openTicketSummaryByPriorityPieChart);
        openTicketByPriority = PieChartConfiguration.pieChart(mContext, openTicketByPriority, 0, "", true);

        avgResolutionChart = (BarChart) view.findViewById(R.id.avgResolutionTimeBarChart);
        avgResolutionChart = BarChartConfigurations.multipleBarChart(avgResolutionChart, true);

        openTicketByAge = (BarChart) view.findViewById(R.id.openTicketSummaryByAgeBarChart);
        openTicketByAge = BarChartConfigurations.multipleBarChart(openTicketByAge, false);

        try {
            if (jsonObject != null) {
                // A missing "SLA" key throws here and skips every chart, since the JSONException
                // is caught only at the end of this block.
                JSONArray sla = jsonObject.getJSONArray("SLA");
                SLA = new String[sla.length()];
                for (int j = 0; j < sla.length(); j++) {
                    SLA[j] = sla.getString(j);
                }
                // Each getJSONObject throws when its key is absent, which stops the remaining
                // parsers, so charts after the missing key stay empty.
                JSONObject global = jsonObject.getJSONObject("myTicketSummary");
                getMyTicketData(global);
                global = jsonObject.getJSONObject("openTicketSummaryByState");
                getOpenTicketDataByState(global);
                global = jsonObject.getJSONObject("openTicketSummaryByPriority");
                getOpenTicketDataByPriority(global);
                global = jsonObject.getJSONObject("openTicketByAge");
                getOpenTicketDataByAge(global);

                // Parsed last, so a failure here leaves the four charts from jsonObject already
                // drawn.
                JSONObject avgResolution = new JSONObject(avgResolutionTime).getJSONObject("averageResolutionTime");
                getAvgResolutionTime(avgResolution);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(mContext, stackTrace);
        }
        return view;
    }

    /**
     * Adds up to two slices, Open and Close; a null or missing key skips its slice and a
     * non-numeric value is logged and skipped. parseInt runs before counter++, so counter advances
     * only for added slices. Example: Open "5", Close "3", total "8" gives slices 5 and 3 with
     * center text "Total Tickets - 8".
     */
    private void getMyTicketData(JSONObject global) throws JSONException {
        int counter = 0;
        yVals1 = new ArrayList<>();
        xVals = new ArrayList<>();
        if (!global.isNull("Open")) {
            try {
                yVals1.add(new PieEntry(Integer.parseInt(global.getString("Open")), counter++));
                xVals.add("Open");
            } catch (NumberFormatException ne) {
                ne.printStackTrace();
                String stackTrace = Log.getStackTraceString(ne);
                CheckSaveLog.checkToWriteFile(mContext, stackTrace);
            }
        }
        if (!global.isNull("Close")) {
            try {
                yVals1.add(new PieEntry(Integer.parseInt(global.getString("Close")), counter++));
                xVals.add("Close");
            } catch (NumberFormatException ne) {
                String stackTrace = Log.getStackTraceString(ne);
                CheckSaveLog.checkToWriteFile(mContext, stackTrace);
            }
        }

        // The center total is shown as the server sent it, not summed from the slices, and becomes
        // "N/A" when absent.
        String centerText = "Total Tickets - ";
        if (!global.isNull("total")) {
            centerText += global.getString("total");
        } else {
            centerText += "N/A";
        }
        addDataToChart(yVals1, xVals, myTicketChart, myTicketSummaryColor, centerText, "My Tickets Summary");
    }

    /**
     * Same pattern for Assigned, wfi and wfc, shown as InProgress, WFI and WFC, but the center
     * total is summed from parsed values only. Example: Assigned "4", wfi "2", wfc null gives two
     * slices and "Open Tickets - 6".
     */
    private void getOpenTicketDataByState(JSONObject global) throws JSONException {
        int counter = 0, total = 0;
        yVals1 = new ArrayList<>();
        xVals = new ArrayList<>();
        if (!global.isNull("Assigned")) {
            try {
                int assigned = Integer.parseInt(global.getString("Assigned"));
                total += assigned;
                yVals1.add(new PieEntry(assigned, counter++));
                xVals.add("InProgress");
            } catch (NumberFormatException ne) {
                String stackTrace = Log.getStackTraceString(ne);
                CheckSaveLog.checkToWriteFile(mContext, stackTrace);
            }
        }
        if (!global.isNull("wfi")) {
            try {
                int wfi = Integer.parseInt(global.getString("wfi"));
                total += wfi;
                yVals1.add(new PieEntry(wfi, counter++));
                xVals.add("WFI");
            } catch (NumberFormatException ne) {
                String stackTrace = Log.getStackTraceString(ne);
                CheckSaveLog.checkToWriteFile(mContext, stackTrace);
            }
        }
        if (!global.isNull("wfc")) {
            try {
                int wfc = Integer.parseInt(global.getString("wfc"));
                total += wfc;
                yVals1.add(new PieEntry(wfc, counter++));
                xVals.add("WFC");
            } catch (NumberFormatException ne) {
                String stackTrace = Log.getStackTraceString(ne);
                CheckSaveLog.checkToWriteFile(mContext, stackTrace);
            }
        }

        String centerText = "Open Tickets - " + total;
        addDataToChart(yVals1, xVals, openTicketByState, myTicketByStateColor, centerText, "Open Tickets Summary By State");
    }

    /**
     * One slice per SLA name present in the "priority" object, in SLA order; names absent or null
     * are skipped, so colors follow slice position rather than a fixed name.
     */
    private void getOpenTicketDataByPriority(JSONObject global) throws JSONException {
        int counter = 0;
        yVals1 = new ArrayList<>();
        xVals = new ArrayList<>();

        String centerText = "Open Tickets - ";
        if (!global.isNull("total")) {
            centerText += global.getString("total");
        } else {
            centerText += "N/A";
        }

        // A missing "priority" object throws out of this method, and onCreateView then skips the
        // age and resolution charts.
        JSONObject priority = global.getJSONObject("priority");

        for (String aSLA : SLA) {
            try {
                if (!priority.isNull(aSLA)) {
                    yVals1.add(new PieEntry(Integer.parseInt(priority.getString(aSLA)), counter++));
                    xVals.add(aSLA);
                }
            } catch (Exception e) {
                String stackTrace = Log.getStackTraceString(e);
                CheckSaveLog.checkToWriteFile(mContext, stackTrace);
            }
        }
        addDataToChart(yVals1, xVals, openTicketByPriority, myTicketByPriorityColor, centerText, "Open Tickets Summary By Priority");
    }

    /**
     * Draws one stacked bar per block, at x equal to the block index, with one stack value per SLA
     * name; this method catches its own JSONException, so a bad block ends the loop and the bars
     * already read are still drawn.
     */
    private void getOpenTicketDataByAge(JSONObject global) {
        final ArrayList<String> xVals = new ArrayList<>();
        ArrayList<BarEntry> yVals = new ArrayList<>();

        try {
            JSONArray blocks = global.getJSONArray("blocks");
            for (int i = 0; i < blocks.length(); i++) {
                JSONObject block = blocks.getJSONObject(i);
                String label = block.getString("xAxis");
                JSONObject data = block.getJSONObject("yAxis");
                // Positions match SLA order; a missing, null, zero or unparsable value leaves 0 at
                // its position. Example: SLA [P1, P2, P3] and yAxis {P1:"3", P3:"1"} give
                // BarEntry(i, [3, 0, 1]).
                float res[] = new float[SLA.length];
                int count = 0;

                for (String aSLA : SLA) {
                    try {
                        if (!data.isNull(aSLA)) {
                            if (Float.parseFloat(data.getString(aSLA)) != 0) {
                                res[count] = Float.parseFloat(data.getString(aSLA));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        String stackTrace = Log.getStackTraceString(e);
                        CheckSaveLog.checkToWriteFile(mContext, stackTrace);
                    }
                    // Incremented even when parsing fails, keeping each later value under its own
                    // SLA position.
                    count++;
                }
                yVals.add(new BarEntry(i, res));
                xVals.add(label);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(mContext, stackTrace);
        }

        BarDataSet barDataSet = new BarDataSet(yVals, "");
        Log.d("colores", "colors by age : " + myTicketByPriorityColor.length);
        // Stack positions take colors by index, matching the legend built below, which uses the
        // same palette index per SLA name.
        barDataSet.setColors(myTicketByAgeColor);

        BarData data = new BarData(barDataSet);
        data.setValueTextColor(Color.WHITE);
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Zero stacks get no label, and other values are rounded to whole numbers.
                return (value > 0) ? "" + Math.round(value) : "";
            }
        });
        openTicketByAge.setDrawValueAboveBar(false);
        openTicketByAge.setData(data);

        YAxis rightYAxis = openTicketByAge.getAxisRight();
        rightYAxis.setEnabled(false);

        XAxis xAxis = openTicketByAge.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Casts the x value to an index into the local label list, which shadows the xVals
                // field; labels line up because each bar sits at x equal to its block index.
                return xVals.get((int) value);
            }
        });

        // Adds a small colored square and a text label per SLA name; with more names than palette
        // colors the array index throws, is logged, and the legend stops at the colors available.
        try {
            for (int i = 0; i < SLA.length; i++) {
                LinearLayout colorLayout = new LinearLayout(mContext);
                // Sizes here and in the paddings below are raw pixel values, not scaled to screen
                // density.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(13, 13);
                colorLayout.setLayoutParams(layoutParams);
                colorLayout.setBackgroundColor(myTicketByAgeColor[i]);
                colorLayout.setPadding(20, 0, 20, 0);

                TextView labelTextView = new TextView(mContext);
                labelTextView.setTextSize(10f);
                labelTextView.setPadding(5, 0, 5, 0);
                labelTextView.setTextColor(Color.rgb(25, 25, 25));
                labelTextView.setText(SLA[i]);

                barChartLgendLayout.addView(colorLayout);
                barChartLgendLayout.addView(labelTextView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String stackTrace = Log.getStackTraceString(e);
            CheckSaveLog.checkToWriteFile(mContext, stackTrace);
        }
    }

    /**
     * Wraps the entries in one data set with the given palette, sets white value text, a custom
     * legend and the center text, then animates the chart.
     */
    private void addDataToChart(ArrayList<PieEntry> yVals1, ArrayList<String> xVals, PieChart mChart,
                                int color[], String centerText, String description){
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(color);

        PieData data = new PieData(dataSet);

        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Hides labels for zero slices and rounds the rest.
                return (value > 0) ? "" + Math.round(value) : "";
            }
        });

        mChart.setData(data);

        Legend legend = mChart.getLegend();
        legend.setWordWrapEnabled(true);
        List<LegendEntry> entries = new ArrayList<>();
        try {
            // A custom legend entry is built per label using color[i]; if there are more labels
            // than colors, ArrayIndexOutOfBoundsException ends the loop, a toast is shown, and the
            // legend keeps only the entries built before the exception.
            for (int i = 0; i < xVals.size(); i++) {
                LegendEntry entry = new LegendEntry();
                entry.formColor = color[i];
                entry.label = xVals.get(i);
                entries.add(entry);
            }
        } catch (ArrayIndexOutOfBoundsException aib) {
            aib.printStackTrace();
            Toast.makeText(mContext, Constants.COLORS_EXCEEDED, Toast.LENGTH_SHORT).show();
        }
        // Replaces the legend the library would compute, so labels come from xVals instead of the
        // unlabeled data set.
        legend.setCustom(entries);

        mChart.setCenterText(centerText);

        // Redraws with a 1500 ms animation on both axes; slice text is turned off so names appear
        // only in the legend.
        mChart.animateXY(1500, 1500);
        mChart.invalidate();
        mChart.setDrawSliceText(false);
    }

    /**
     * Builds two data sets with one entry per SLA name at the same x index: the original time in a
     * single green, and the average time colored by how it compares. JSON lookups that fail throw
     * to onCreateView.
     */
    private void getAvgResolutionTime(JSONObject data) throws JSONException {
        final ArrayList<String> xAxis = new ArrayList<>();

        ArrayList<BarEntry> valueSet1 = new ArrayList<>();
        ArrayList<BarEntry> valueSet2 = new ArrayList<>();

        avgResColor = new int[SLA.length];
        for (int i = 0; i < SLA.length; i++) {
            JSONObject toSet = data.getJSONObject(SLA[i]);
            float originalTime = Float.parseFloat(toSet.getString("originalTime"));
            float avgTime = Float.parseFloat(toSet.getString("avgTime"));
            BarEntry v1e1 = new BarEntry(i, originalTime);
            valueSet1.add(v1e1);
            BarEntry v2e1 = new BarEntry(i, avgTime);
            valueSet2.add(v2e1);

            xAxis.add(SLA[i]);

            // Green when the average beats the original, blue when equal, red when slower. With
            // the embedded data, P1 (4 vs 3) is green, P2 (8 vs 9) is red and P3 (16 vs 16) is
            // blue.
            if (avgTime < originalTime) {
                avgResColor[i] = Color.rgb(23, 153, 5);
            } else if (avgTime == originalTime) {
                avgResColor[i] = Color.rgb(81, 161, 208);
            } else {
                avgResColor[i] = Color.rgb(212, 41, 41);
            }
        }

        BarDataSet barDataSet1 = new BarDataSet(valueSet1, "");
        barDataSet1.setColor(Color.rgb(0, 155, 0));
        BarDataSet barDataSet2 = new BarDataSet(valueSet2, "");
        // Colors apply per entry index, which matches SLA index because both lists were filled in
        // the same loop.
        barDataSet2.setColors(avgResColor);
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet1);
        dataSets.add(barDataSet2);

        BarData data1 = new BarData(dataSets);
        avgResolutionChart.setData(data1);

        avgResolutionChart.invalidate();
    }
}
