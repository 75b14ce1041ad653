package app.shopify

import b.g.a.g_2

/**
 * Empty block for a build call.
 */
internal object NoOpBuilderAction : (g_2.b_2) -> Unit {
    /**
     * Shared instance that ignores the builder, adding nothing to the build.
     */
    override fun invoke(builder: g_2.b_2) = Unit
}
