// Stand-in for arcanimator's Side (com.github.asyl.animation:arcanimator, which material-sheet-fab 1.2.1 needs and no registry here serves). Written from material-sheet-fab's calls (javap).
package io.codetail.animation.arcanimator;

/**
 * Stand-in for arcanimator's Side (a dependency of material-sheet-fab 1.2.1 that no registry
 * here serves): the side, seen in the direction of travel, to which ArcAnimator bends its arc.
 */
public enum Side {
    LEFT,
    RIGHT
}
