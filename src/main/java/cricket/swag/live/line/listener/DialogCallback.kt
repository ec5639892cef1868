package cricket.swag.live.line.listener

/**
 * This interface is used to send back a response in a dialog
 * */
interface DialogCallback {
    /**
     * The result type is untyped, so callers must cast it.
     */
    fun onSuccess(success: Any)
    fun onFailure(failure: Any)
}
