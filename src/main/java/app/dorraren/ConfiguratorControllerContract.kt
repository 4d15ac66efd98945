package app.dorraren

interface ConfiguratorControllerContract {
}
