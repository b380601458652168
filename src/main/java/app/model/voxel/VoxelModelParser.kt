/*
 * Builds a VoxelModel from a JSON file laid out as shown below. parse reads the file text and
 * hands the parsed object to parseModel, which reads palette, size and voxels in turn. The voxel
 * grid is sized from the parsed dimensions, so size must be read before voxels.
 */
package app.model.voxel

import app.side.switchmaps.Grid
import app.model.voxel.VoxelModel.RawVoxel
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.files.FileHandle
import org.json.JSONArray
import org.json.JSONObject

/*
File structure:
{
    "size": {
        "x": 16,
        "y": 16,
        "z": 16
    },
    "voxels": [
        [15, 6, 9, 11],
        [0, 2, 3, 31]
        ...
    ],
    "palette": {
        "0": "0.300000 0.240000 0.250000 1.000000",
        "1": "0.259200 0.203520 0.197120 1.000000",
        "2": "0.218400 0.171840 0.147200 1.000000"
        ...
 */

class VoxelModelParser {

    private fun parsePalette(json: JSONObject): ArrayList<Color> {
        val paletteObj = json.getJSONObject("palette")

        // container for calculating indexes
        val palette = ArrayList<Color>(paletteObj.length())
        // Prefilled with white so entries can be assigned by index in whatever order the JSON keys
        // arrive.
        for (i in 0 until paletteObj.length()) {
            palette.add(Color.WHITE)
        }

        val keys = paletteObj.keys()
        while (keys.hasNext()) {
            val index = keys.next()
            val colorValues = paletteObj.getString(index).split(' ')
            // Only the first three numbers are used; the fourth, alpha, is ignored and set to 1.
            val color = Color(
                colorValues[0].toFloat(),
                colorValues[1].toFloat(),
                colorValues[2].toFloat(),
                1f
            )

            // Keys must be integers from 0 to the entry count minus one; key "2" fills slot 2,
            // while keys 0 and 5 alone throw, as slot 5 is past the list's size of 2.
            palette[index.toInt()] = color
        }

        return palette
    }

    private fun parseSize(json: JSONObject): Dimensions {
        val size = json.getJSONObject("size")
        return Dimensions(
            size.getInt("x"),
            size.getInt("y"),
            size.getInt("z")
        )
    }

    fun parse(file: FileHandle): VoxelModel =
        parseModel(JSONObject(file.readString()))

    private fun parseModel(json: JSONObject): VoxelModel {
        val palette = parsePalette(json)
        val size = parseSize(json)
        val voxels = parseVoxels(json, size)

        return VoxelModel(
            palette, size, voxels
        )
    }

    private fun parseVoxels(json: JSONObject, dimensions: Dimensions): Grid<RawVoxel> {
        val voxels = json.getJSONArray("voxels")
        val grid = Grid<RawVoxel>(dimensions.width, dimensions.height, dimensions.depth)

        for (i in 0 until voxels.length()) {
            val voxel = voxels.getJSONArray(i)
            val x = voxel.getInt(0)
            val y = voxel.getInt(1)
            val z = voxel.getInt(2)

            // Each entry is [x, y, z, colorIndex]; [15, 6, 9, 11] stores a voxel with palette
            // index 11 at (15, 6, 9).
            grid.setAt(
                x,
                y,
                z,
                RawVoxel(x, y, z, voxel.getInt(3))
            )
        }

        return grid
    }
}
