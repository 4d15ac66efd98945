package com.talrerel.osmose.core.model.objects.runtime.search.generic.projects;

import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search;

/**
 * Search over the user's projects.
 */
public final class ProjectSearch extends Search<ProjectField> {
}
