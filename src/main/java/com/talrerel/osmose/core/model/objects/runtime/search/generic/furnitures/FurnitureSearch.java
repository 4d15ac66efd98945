package com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures;

import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search;

/**
 * Search over the furnitures of a catalog.
 */
public final class FurnitureSearch extends Search<FurnitureField> {
}
