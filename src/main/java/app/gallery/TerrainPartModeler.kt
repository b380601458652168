/*
 * Lifts one tile's vertices out of a shared terrain section mesh into a separate model, and later
 * writes them back. buildPartModel copies the tile's slice of the section mesh, shifts positions
 * so they are relative to the tile's bounds center, and builds a one-part model from them. It then
 * zeroes that slice in the shared mesh. restorePart reads the model's vertices, shifts them back
 * and writes them into the same slice. Both methods share one scratch array sized from the tile.
 */
package app.gallery

import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder

import world.stone.Stone
import world.stone.StoneSection

class TerrainPartModeler {
    private var scratch: FloatArray? = null
    private fun scratchFor(tile: Stone): FloatArray {
        // Each vertex is taken as 8 floats, so a tile of 100 vertices needs an 800-float array;
        // the array is reused while its size matches.
        val size = tile.meshSize * 8
        if (scratch != null) {
            if (scratch!!.size != size) scratch = FloatArray(size)
        } else {
            scratch = FloatArray(size)
        }
        return scratch!!
    }

    fun buildPartModel(tile: Stone, tilePart: StoneSection): Model {
        val terrainPartMesh = tilePart.model.meshes.get(0)
        val verticesBuffer = terrainPartMesh.verticesBuffer
        val floats = scratchFor(tile)
        // The slice starts meshOffset vertices into the buffer, and get reads exactly floats.size
        // floats from there.
        verticesBuffer.position(tile.meshOffset * 8)
        verticesBuffer.get(floats)

        // make vertex positions local to the tile
        for (i in floats.indices step 8) {
            floats[i + 0] -= tile.bounds.centerX
            floats[i + 1] -= tile.bounds.centerY
            floats[i + 2] -= tile.bounds.centerZ
        }

        val mesh1 = com.badlogic.gdx.graphics.Mesh(true, tile.meshSize, 0, terrainPartMesh.vertexAttributes)
        mesh1.setVertices(floats)
        val model = ModelBuilder().apply {
            begin()
            part(
                "part1",
                mesh1,
                GL20.GL_TRIANGLES,
                0,
                tile.meshSize,
                tilePart.model.materials.get(0)
            )
        }.end()

        // Every float of the tile's slice becomes zero, so all of its vertices collapse to the
        // origin in the shared mesh while the separate model is in use.
        floats.fill(0f)
        verticesBuffer.position(tile.meshOffset * 8)
        verticesBuffer.put(floats)
        return model
    }

    fun restorePart(model: Model, tile: Stone, tilePart: StoneSection) {
        val floats = scratchFor(tile)
        val mesh = model.meshes[0]
        val verticesBuffer = mesh.verticesBuffer
        verticesBuffer.position(0)
        verticesBuffer.get(floats)
        for (i in floats.indices step 8) {
            floats[i + 0] += tile.bounds.centerX
            floats[i + 1] += tile.bounds.centerY
            floats[i + 2] += tile.bounds.centerZ
        }

        val mesh1 = tilePart.model.meshes[0]
        val verticesBuffer1 = mesh1.verticesBuffer
        verticesBuffer1.position(tile.meshOffset * 8)
        verticesBuffer1.put(floats)
        // Clearing the scratch array makes the next call allocate a new one.
        scratch = null
    }
}
