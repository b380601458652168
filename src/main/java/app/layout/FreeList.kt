/*
 * Tracks free spans and hands out blocks of VertexLayout.vertexSize from the first span large
 * enough, shrinking or dropping that span.
 */
package app.layout

import app.side.view.switchmaps.VertexLayout
import java.util.LinkedList

class FreeList {

    private val spans = LinkedList<Span>()

    /**
     * True once the summed size of all spans reaches count blocks, even when no single span could
     * hold one block.
     */
    fun hasRoom(count: Int): Boolean {
        val targetSize = count * VertexLayout.vertexSize
        var total = 0

        for (span in spans) {
            total += span.size
            if (total >= targetSize) {
                return true
            }
        }

        return false
    }

    /**
     * An exact fit removes the span; a larger span gives up its front block and keeps the rest.
     */
    fun allocate(): Int {
        val newSize = VertexLayout.vertexSize
        spans.forEach { span ->
            if(span.size >= newSize) {
                val offset = span.offset
                if(span.size > newSize) {
                    span.offset += newSize
                    span.size -= newSize
                } else {
                    spans.remove(span)
                }
                return offset
            }
        }

        // No span is large enough
        return -1
    }

    fun addSpan(span: Span) {
        spans.add(span)
    }

    fun clear() {
        spans.clear()
    }

}
