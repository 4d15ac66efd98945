package com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures;

import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search;

/**
 * Client-side furniture search: the values entered in the catalogue's search fields.
 */
public class FurnitureSearch extends Search<FurnitureField> {
}
