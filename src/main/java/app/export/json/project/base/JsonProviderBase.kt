package app.export.json.project.base

/*
   Base class holding the project json reader
 */
open class JsonProviderBase(val provider: ProjectJsonReader)
