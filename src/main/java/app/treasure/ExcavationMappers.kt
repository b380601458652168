/*
 * Maps excavations between the domain Excavation and the stored CacheEntry, with voxels kept as a
 * JSON array string in the summary.
 */
package app.treasure

import app.realm.model.CacheEntry
import app.realm.rx.Optional
import app.side.switchmaps.Excavation
import app.side.switchmaps.Point3
import app.side.switchmaps.Voxel
import app.terrain.Material2
import org.json.JSONArray
import org.json.JSONObject
import java.util.LinkedList

/**
 * Builds one Voxel per array object, in array order, from x, y, z and the "shit" label; a missing
 * key or bad JSON throws, and "[]" yields an empty list.
 */
fun parseExcavations(json: String): List<Voxel> {
    val list = LinkedList<Voxel>()
    val array = JSONArray(json)
    for (jsonIdx in 0 until array.length()) {
        val jsonVoxel = array.getJSONObject(jsonIdx)
        val position = Point3(
            jsonVoxel.getInt("x"),
            jsonVoxel.getInt("y"),
            jsonVoxel.getInt("z")
        )
        val material = Material2.fromLabel(jsonVoxel.getString("shit"))
        list.add(Voxel(position, material))
    }
    return list
}

/**
 * Writes the same four keys that parseExcavations reads, so a voxel list survives a round trip.
 */
fun List<Voxel>.toJsonString(): String {
    val excavations = JSONArray()
    for (item in this) {
        val excavationJson = JSONObject()
        excavationJson.put("x", item.position.x)
        excavationJson.put("y", item.position.y)
        excavationJson.put("z", item.position.z)
        excavationJson.put("shit", item.material.label)
        excavations.put(excavationJson)
    }
    return excavations.toString()
}

fun CacheEntry.toDomainExcavation() : Excavation {
    return Excavation(
        fetchTitle(),
        fetchPageCount(),
        fetchStartPage(),
        fetchEndPage(),
        parseExcavations(fetchSummary()))
}

fun Excavation.toRealmExcavation() : CacheEntry {
    return CacheEntry().apply {
        updateTitle(treasureId)
        updatePageCount(width)
        updateStartPage(height)
        updateEndPage(depth)
        updateSummary(voxels.toJsonString())
    }
}

fun Optional<CacheEntry?>.mapExcavationOptional() : Optional<Excavation> {
    return if (isEmpty) Optional.empty()
    else Optional(value!!.toDomainExcavation())
}
