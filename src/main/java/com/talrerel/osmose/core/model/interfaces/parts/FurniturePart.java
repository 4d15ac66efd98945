/*
 * Describes a catalog part of a piece of furniture that can be compared, photographed and
 * modelled. It gives access to the part's identity, catalog and model type, its references and
 * names, its categories and ecotax, and its list and preparation prices. It also exposes the
 * PartInstance relationship that places it and the Configuration and parent target it is tied to
 * through linkTo.
 */
package com.talrerel.osmose.core.model.interfaces.parts;

import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.Modelable;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;

import java.math.BigDecimal;
import java.util.List;

public interface FurniturePart extends Comparable<FurniturePart>, PhotoableSingle, Modelable {

  long id();

  long catalogId();

  String family();

  ModelType partType();

  String reference();

  String rawReference();

  BigDecimal rawEcotax();

  PartInstance relationship();

  String name();

  String description();

  String subtitle();

  String nameWithCategories();

  List<String> categories();

  void linkTo(Configuration configuration);

  BigDecimal rawPrice(boolean hasStandardTheme);

  boolean hasPrice();

  BigDecimal priceForList();

  String priceAsStringForList();

  boolean isUserVisible();

  BigDecimal priceForPreparation();

  Configuration configuration();

  <T extends BaseTarget> T parentTarget();
}
