package lib.app.main.core.sync.download

/** The calls of one endpoint in a download. */
typealias ApiInfo = app.api.calls.EndpointCalls
