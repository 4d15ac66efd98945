package app.furniture.cupboard.door.parts;

public enum DoorPartType {
	DOOR_HORIZONTAL("traverse"),
	DOOR_TRAVERSE("_h_"),
	BOTTOM_RAIL("_railbas_"),
	TOP_RAIL("_railhaut"),
	// Front (AV) profiles of the cupboard, above and below the doors (CupboardBuilder), and the
	// anchor meshes of a door (DoorConfig.loadAnchors).
	TOP_AV("_avhaut"),
	BOTTOM_AV("_avbas"),
	ANCHOR_MALE("_male"),
	ANCHOR_FEMALE("_femelle");

	private final String namePart;

	DoorPartType(final String namePart) {
		this.namePart = namePart;
	}

	/**
	 * Case-insensitive substring match; the first constant in declaration order wins, and null is
	 * returned when none matches.
	 */
	public static DoorPartType defineType(final String name) {
		for (final DoorPartType type : DoorPartType.values()) {
			if (name.toLowerCase().contains(type.namePart)) return type;
		}

		return null;
	}

}
