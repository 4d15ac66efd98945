/*
 * Ties each door structure constant to the builder that creates its parts. getStructureByName
 * turns a stored name into a constant, and getBuilder returns that constant's builder. The
 * builders are created once, when the enum class is initialized.
 */
package app.cupboard.door.structure;

import app.furniture.fronts.ThreeDrawerFront;
import app.furniture.fronts.FourDrawerFront;
import app.furniture.fronts.SlidingDoorFront;
import app.furniture.fronts.DoorFront;
import app.furniture.fronts.TwoDoorFront;
import app.furniture.fronts.LeftDrawerFront;
import app.furniture.fronts.RightDrawerFront;
import app.furniture.fronts.SplitPanelsLayout;
import app.furniture.fronts.TallPanelsLayout;
import app.furniture.fronts.SinglePanelLayout;
import app.furniture.fronts.WidePanelsLayout;

/**
 * Describes the structure of the {@link CupboardDoor}, with the
 * {@link StructureBuilder} creating its parts
 */
public enum DoorStructure {
    /**
     * Each entry holds one builder instance, shared by every door of that structure.
     */
    STRUCT_PLEIN(new SinglePanelLayout()),
    STRUCT_2H(new ThreeDrawerFront()),
    STRUCT_3H(new FourDrawerFront()),
    STRUCT_TEMPO(new WidePanelsLayout()),
    STRUCT_PIANO(new TallPanelsLayout()),
    STRUCT_MEZZO(new SplitPanelsLayout()),
    STRUCT_ATELIER(new DoorFront()),
    STRUCT_ATELIER_2(new SlidingDoorFront()),
    STRUCT_MELI(new LeftDrawerFront()),
    STRUCT_MELO(new RightDrawerFront()),
    STRUCT_MEDIO(new TwoDoorFront()),
    ;
    /**
     * Set once by the constructor; each constant keeps the builder it was declared with.
     */
    private final StructureBuilder builder;

    DoorStructure(
            final StructureBuilder structureBuilder_
    ) {
        this.builder = structureBuilder_;
    }

    /**
     * Matching ignores case, as the name is uppercased against the constant names.
     */
    public static DoorStructure getStructureByName(final String structureName) {
        // Scans values() in declaration order and returns at the first equal name.
        for (final DoorStructure structure : DoorStructure.values()) {
            // Example: "struct_2h" and "Struct_2H" both match STRUCT_2H; a null name throws a
            // NullPointerException at toUpperCase.
            if (structureName.toUpperCase().equals(structure.name())) {
                return structure;
            }
        }
        // Thrown instead of returning null, so callers never receive a missing structure.
        throw new StructureException("The structure " + structureName.toUpperCase() + " is not available on this version");
    }

    public StructureBuilder getBuilder() {
        return this.builder;
    }

    /**
     * Unchecked, so callers need not declare it; its message holds the uppercased name.
     */
    public static class StructureException extends RuntimeException {
        public StructureException(final String errorMessage) {
            super(errorMessage);
        }
    }
}
