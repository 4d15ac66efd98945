package app.export.json.writer

/*
    Counter handing out the ids of written configurations
 */
class ConfigurationIds {
    /**
     * This starts at 0 and is raised by each ConfigurationJsonWriter.accept. Writers share one
     * instance to keep ids unique.
     */
    var next: Long = 0
}
