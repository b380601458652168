/*
 * Three ad outcomes; NoFill carries the label "No Video", not "No Fill".
 */
package app.model.status

enum class AdResult(val label: String) {
    Success("Success"),
    NoInternet("No Internet"),
    NoFill("No Video")
}
