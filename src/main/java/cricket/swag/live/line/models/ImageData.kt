/*
 * Pairs a directory name and image path with a mutable counter.
 */
package cricket.swag.live.line.models

data class ImageData(val directoryName: String, val imagePath: String, var count: Int = 0)
