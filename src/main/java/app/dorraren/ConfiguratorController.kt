package app.dorraren

class ConfiguratorController : ConfiguratorControllerContract {
}
