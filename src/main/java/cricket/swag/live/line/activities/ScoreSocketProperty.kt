/*
 * A bound, mutable property reference to the chat screen's scoreSocket field. get and set go
 * straight to the receiver activity, while name, owner and signature describe that property to
 * Kotlin reflection.
 */
package cricket.swag.live.line.activities

import io.socket.client.Socket
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ScoreSocketProperty(activity: ChatScreenActivity) : MutablePropertyReference0(activity) {
    /**
     * The cast to non-null Socket makes a null or non-Socket value throw instead of being stored.
     */
    override fun set(value: Any?) {
        (this.receiver as ChatScreenActivity).scoreSocket = value as Socket
    }

    override fun get(): Any? {
        return (this.receiver as ChatScreenActivity).scoreSocket
    }

    override val name: String get() {
        return "scoreSocket"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ChatScreenActivity::class.java)
    }

    /**
     * JVM descriptor of the getter: it takes no parameters and returns io.socket.client.Socket.
     */
    override fun getSignature(): String {
        return "getScoreSocket()Lio/socket/client/Socket;"
    }
}
