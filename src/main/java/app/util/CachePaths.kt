/*
 * Holds the absolute paths of one video file and one image file.
 */
package app.util

class CachePaths(val videoPath: String, val imagePath: String)
