package cricket.swag.live.line.listener

/**
 * This interface is used to send back a response from the server.
 * */
interface ResponseCallback<T> {
    /**
     * Exactly one of these is expected per request, on success or failure.
     */
    fun onSuccess(result: T)
    fun onError(throwable: Throwable)
}
