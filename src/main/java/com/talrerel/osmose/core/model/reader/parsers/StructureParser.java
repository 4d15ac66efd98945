/*
 * Builds the configuration's structure from the first structure child of the creator's JSON with
 * defaults. It reads the id, attaches zones and locations through TargetParser, and adds one model
 * document named after the lowercased name.
 */
package com.talrerel.osmose.core.model.reader.parsers;

import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Document;
import com.talrerel.osmose.core.model.objects.server.Structure;
import com.talrerel.osmose.core.model.reader.ConfigCreatorImpl;

import app.common.json.Element;

public final class StructureParser {

  private StructureParser() {
  }

  public static Structure readStructure(
    final ConfigCreatorImpl confCreator,
    final Configuration conf
  ) {
    final Element structureTag =
      confCreator.json.withDefaults.getFirstChild("structure");

    final Structure.StructureTempData tempData =
      new Structure.StructureTempData();
    tempData.initAsEmpty();
    tempData.id = structureTag.getLongOrZero("id");

    final Structure structure = new Structure(tempData);

    TargetParser.loadZonesAndLocations(
      confCreator,
      conf,
      structure,
      structureTag
    );

    // The model document has the same layout as the one built for shades, including the owner type
    // string shade, with the structure's id as owner.
    structure.models()
      .add(
        new Document(
          0L,
          0L,
          structureTag.getStringOrEmpty("name").toLowerCase(),
          0L,
          0L,
          0L,
          "model",
          structure.id(),
          "shade",
          null,
          true
        )
      );

    return structure;
  }
}
