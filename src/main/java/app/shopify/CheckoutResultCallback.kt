/*
 * Turns an f_2 outcome into exactly one reply on a Flutter MethodChannel.Result. An f_2.a_2
 * outcome becomes an "API_FAIL" error carrying the localized message of its a(). An f_2.b_2
 * outcome is unwrapped via a().a(), and it replies true only when that update's d() is a q.s0
 * whose f() is non-null; every other case replies false. Every reply is posted through
 * plugin.mainHandler instead of calling result directly.
 */
package app.shopify

import b.g.a.f_2
import b.g.a.q
import io.flutter.plugin.common.MethodChannel

internal class CheckoutResultCallback(
    private val plugin: ShopifyPlugin,
    private val result: MethodChannel.Result
) : (f_2<out q.wb>) -> Boolean {

    /**
     * The callback's Boolean is what post returns; a q.s0 update replies whether its f() is
     * non-null.
     */
    override fun invoke(outcome: f_2<out q.wb>): Boolean =
        when (outcome) {
            is f_2.a_2 -> {
                // replyError casts outcome back to f_2.a_2, so this branch is the only place that
                // may call it.
                plugin.mainHandler.post { replyError(result, outcome) }
            }

            is f_2.b_2 -> {
                // A null checkoutUpdate is tested first, so the later d() calls never run on null.
                val checkoutUpdate = outcome.a().a()

                when {
                    checkoutUpdate == null -> plugin.mainHandler.post { replyDisabled(result) }
                    checkoutUpdate.d() == null -> plugin.mainHandler.post { replyFalse(result) }
                    // The lambda calls d() again when it runs, so it casts explicitly instead of
                    // relying on this smart-cast check.
                    checkoutUpdate.d() is q.s0 -> plugin.mainHandler.post {
                        result.success((checkoutUpdate.d() as q.s0).f() != null)
                    }

                    else -> plugin.mainHandler.post { replyFalse(result) }
                }
            }

            else -> throw NoWhenBranchMatchedException()
        }

    /**
     * Gives the same false reply as replyFalse; only the null-update case uses it.
     */
    private fun replyDisabled(result: MethodChannel.Result) {
        result.success(false)
    }

    private fun replyFalse(result: MethodChannel.Result) {
        result.success(false)
    }

    /**
     * Precondition: outcome must be an f_2.a_2, or the cast throws ClassCastException; no details
     * object is sent with the error.
     */
    private fun replyError(result: MethodChannel.Result, outcome: f_2<out q.wb>) {
        result.error("API_FAIL", (outcome as f_2.a_2).a().localizedMessage, null)
    }
}
