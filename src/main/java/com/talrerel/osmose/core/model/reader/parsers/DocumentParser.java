/*
 * Turns document JSON objects into Document values and attaches them either as models of a
 * Modelable or as the photo of a PhotoableSingle. All three public entry points return at once on
 * a null element and share readDocument for the conversion.
 */
package com.talrerel.osmose.core.model.reader.parsers;

import com.talrerel.osmose.core.model.interfaces.Modelable;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.objects.server.Document;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.core.model.reader.ConfigCreatorImpl;

import app.common.json.Element;

public final class DocumentParser {
  private DocumentParser() {}

  public static void loadModels(
      final ConfigCreatorImpl creator, final Modelable configurationBase, final Element documentsResult) {
    if (documentsResult == null) return;
    // Every array item is added as a model, whatever its type.
    for (Element documentResult : documentsResult.getArrayItems()) {
      Document document = readDocument(creator, documentResult);
      configurationBase.models().add(document);
    }
  }

  public static void loadPhoto(
      final ConfigCreatorImpl creator, final PhotoableSingle photoable, final Element documentResult) {
    if (documentResult == null) return;
    Document document = readDocument(creator, documentResult);
    photoable.setPhoto(new Photo(document));
  }

  public static void loadPhotoFromDocuments(
      final ConfigCreatorImpl creator, final PhotoableSingle photoable, final Element documentsResult) {
    if (documentsResult == null) return;
    // loadPhoto runs once for each Photo document, in array order.
    for (Element documentResult : documentsResult.getArrayItems()) {
      // A document with no type is skipped, because equals is called on the constant.
      if ("Photo".equals(documentResult.getStringOrNull("type"))) loadPhoto(creator, photoable, documentResult);
    }
  }

  private static Document readDocument(final ConfigCreatorImpl creator, final Element documentResult) {
    // Missing numbers read as 0 and missing strings as empty.
    long id = documentResult.getLongOrZero("id");
    long fileSize = documentResult.getLongOrZero("file_size");
    long fileSizeI3db = documentResult.getLongOrZero("file_size_i3db");
    long position = documentResult.getLongOrZero("position");
    long fileableId = documentResult.getLongOrZero("fileable_id");
    String fileUrl = documentResult.getStringOrEmpty("file_url");
    String fileUrlI3db = documentResult.getStringOrEmpty("file_url_i3db");
    String type = documentResult.getStringOrEmpty("type");
    String fileableType = documentResult.getStringOrEmpty("fileable_type");
    // With the I3DB switch on, Model documents take the I3DB URL and size instead. If those are
    // absent, the document ends up with an empty URL and a size of 0.
    if (creator.enableI3DB && type.equals("Model")) {
      fileUrl = fileUrlI3db;
      fileSize = fileSizeI3db;
    }
    return new Document(-1, id, fileUrl, fileSize, position, 0, type, fileableId, fileableType, null, false);
  }
}
