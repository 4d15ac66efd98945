package com.talrerel.osmose.core.model.objects.runtime.search.generic.projects;

import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search;

/**
 * Client-side project search: the values entered in the projects screen's search fields.
 */
public class ProjectSearch extends Search<ProjectField> {
}
