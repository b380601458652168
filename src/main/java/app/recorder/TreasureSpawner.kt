/*
 * Reveals a model's live cells of type Shit in seven timed batches. reset arms it; after a
 * 0.3-second wait, each spawn call adds the frame delta. When a new step is reached, it damages
 * the next batch of matching voxels found by a diagonal walk of the grid and hands them to the
 * selector. The walk position persists between batches, so no cell is visited twice in one pass.
 */
package app.recorder

import app.side.switchmaps.Point3
import voxel.pick.VoxelSelector
import app.side.view.switchmaps.Voxel
import app.side.view.switchmaps.VoxelModel
import app.side.view.switchmaps.VoxelType
import app.model.FrameDeltaHolder
import java.util.LinkedList

internal class TreasureSpawner(
	private val timer: FrameDeltaHolder,
	private val spawnListener: VoxelSelector
) {
	private var stepIndex = 0
	private var elapsed = 0f
	private var stepDuration = 0f
	private var active = false
	private var itemsPerStep = 0
	private var currentRow = -1
	private var currentCol = -1
	private var currentSlot = -1
	private val cell = Point3(0, 0, 0)

	private fun readDelta() = minOf(timer.getDeltaTime(), 0.033333335f)

	fun reset(duration: Float, model: VoxelModel) {
		stepIndex = 0
		elapsed = 0f
		stepDuration = duration
		currentRow = -1
		currentCol = -1
		currentSlot = -1
		// Integer division: 50 live cells give 7 per step, and the final step takes whatever is
		// left over.
		itemsPerStep = model.aliveCells / 7
		active = true
		spawnListener.clearCache()
	}

	// следующая ячейка при обходе сетки по диагоналям; null, когда обход закончен
	private fun nextCell(model: VoxelModel): Point3? {
		val rowCount = model.cells.width
		val columnCount = model.cells.height
		val slotCount = model.cells.depth
		// Walks anti-diagonals of equal row plus column, each from the largest row down, and
		// visits every slot before moving on. Example: a 2x2x1 grid gives (0,0), (1,0), (0,1),
		// (1,1), then null.
		if (currentRow == -1 && currentCol == -1 && currentSlot == -1) {
			currentRow = 0
			currentCol = 0
			currentSlot = 0
		} else if (currentRow == rowCount - 1 && currentCol == columnCount - 1 && currentSlot == slotCount - 1) {
			currentRow = -1
			currentCol = -1
			currentSlot = -1
		} else if (currentSlot < slotCount - 1) {
			currentSlot++
		} else if (currentCol == columnCount - 1 && currentRow + columnCount >= rowCount) {
			currentCol = columnCount - rowCount + currentRow + 1
			currentRow = rowCount - 1
			currentSlot = 0
		} else if (currentCol == columnCount - 1) {
			currentRow += columnCount
			currentCol = 0
			currentSlot = 0
		} else if (currentRow == 0 && currentCol + 1 >= rowCount) {
			currentCol = currentCol - rowCount + 2
			currentRow = rowCount - 1
			currentSlot = 0
		} else if (currentRow == 0) {
			currentRow = currentCol + 1
			currentCol = 0
			currentSlot = 0
		} else {
			currentRow -= 1
			currentCol += 1
			currentSlot = 0
		}

		if (currentRow == -1 && currentCol == -1 && currentSlot == -1) {
			return null
		} else {
			cell.x = currentRow
			cell.y = currentCol
			cell.z = currentSlot
			// The same Point3 is returned each time and is overwritten by the next call.
			return cell
		}
	}

	fun spawn(model: VoxelModel): List<Voxel>? {
		if (!active) {
			return null
		} else {
			elapsed += readDelta()
			if (elapsed < 0.3f) {
				return null
			} else {
				// Example: stepDuration 1.2 spaces steps 0.2 seconds apart, so elapsed 0.3 is step
				// 1, 0.5 is step 2 and 1.5 is step 7, the last.
				val step = ((elapsed - 0.3f) / (stepDuration / 6) + 1).toInt()
				if (step <= stepIndex) {
					return null
				} else {
					val newSteps = step - stepIndex
					stepIndex = step
					if (stepIndex >= 7) {
						active = false
					}

					// The final step lifts the limit to every live cell. When several steps pass
					// in one frame, the batch grows by that many steps.
					val limit = if (stepIndex >= 7) model.aliveCells else itemsPerStep * newSteps
					val list = LinkedList<Voxel>()

					while (list.size < limit) {
						val target = nextCell(model) ?: break
						val voxel = model.cells.getOrNull(target)
						if (voxel != null && !voxel.isDead && voxel.type == VoxelType.Shit) {
							voxel.damage(1000)
							list.add(voxel)
						}
					}

					spawnListener.applySelection(list, model, true)
					return list
				}
			}
		}
	}

	fun stop() {
		active = false
	}
}
