package app.shopify

import b.g.a.q
import b.g.b.a.e_2

/**
 * Builds the GraphQL mutations for checkouts and customer addresses.
 */
class CheckoutMutations {
    /**
     * All members live in the companion object, so callers use them without an instance. Each of
     * the twelve public builders below has the same shape: it prepares any input, wraps a private
     * run helper in a lambda passed to q.t8, hands that to q.a and returns the resulting q.s8.
     */
    companion object {
        /**
         * Passes the prepared input first and the checkout id second to mutation.a; the result
         * object then gets the shared checkout callbacks from bindShippingAddressCallbacks.
         */
        private inline fun runShippingAddressMutation(
            input: q.s7,
            checkoutId: e_2,
            mutation: q.s8
        ) {
            mutation.a(input, checkoutId) { result -> bindShippingAddressCallbacks(result) }
        }

        /**
         * Registers two callbacks on the result: the q.q2 one forwards its payload to
         * StorefrontQueries.buildCheckoutQuery, and the q.a3 one calls b() then c(). The other
         * checkout bind helpers register the same pair in the same order.
         */
        private inline fun bindShippingAddressCallbacks(result: q.t2) {
            result.a(q.q2 { payload -> forwardQueryErrors(payload) })
            result.a(q.a3 { errors -> finishCheckoutQuery(errors) })
        }

        /**
         * The discount code comes before the checkout id here, the reverse of applyDiscountCode's
         * parameters, so keep this order when changing either signature.
         */
        private inline fun runDiscountCodeMutation(discountCode: String, checkoutId: e_2, mutation: q.s8) {
            mutation.a(discountCode, checkoutId, q.o1 { checkout -> bindDiscountCallbacks(checkout) })
        }

        private inline fun bindDiscountCallbacks(checkout: q.n1) {
            checkout.a(q.q2 { payload -> forwardQueryErrors(payload) })
            checkout.a(q.a3 { errors -> finishCheckoutQuery(errors) })
        }

        /**
         * mutation.a takes the address id before the customer access token, the reverse of the
         * public makeDefaultAddress parameters.
         */
        private inline fun runDefaultAddressMutation(
            addressId: e_2,
            customerAccessToken: String,
            mutation: q.s8
        ) {
            mutation.a(addressId, customerAccessToken, q.p4 { result -> bindDefaultAddressCallbacks(result) })
        }

        /**
         * Unlike the checkout helpers, this registers only one callback, which calls
         * finishCustomerQuery.
         */
        private inline fun bindDefaultAddressCallbacks(payload: q.o4) {
            payload.a { result -> finishCustomerQuery(result) }
        }

        /**
         * Sends the customer access token and then the address input, and binds the create
         * callbacks on the result.
         */
        private inline fun runCustomerMutation(
            customerAccessToken: String,
            input: q.s7,
            mutation: q.s8
        ) {
            mutation.a(customerAccessToken, input) { result -> bindAddressCreateCallbacks(result) }
        }

        /**
         * Registers two callbacks: the q.u7 one passes the address to
         * StorefrontQueries.buildAddressQuery, and the q.o5 one calls finishCustomerQuery.
         * bindAddressUpdateCallbacks uses the same pair.
         */
        private inline fun bindAddressCreateCallbacks(result: q.l4) {
            result.a(q.u7 { address -> forwardAddressQuery(address) })
            result.a(q.o5 { payload -> finishCustomerQuery(payload) })
        }

        /**
         * Argument order is token, address id, then input, matching updateCustomerAddress.
         */
        private inline fun runAddressUpdateMutation(
            customerAccessToken: String,
            addressId: e_2,
            input: q.s7,
            mutation: q.s8
        ) {
            mutation.a(customerAccessToken, addressId, input) { result -> bindAddressUpdateCallbacks(result) }
        }

        private inline fun bindAddressUpdateCallbacks(result: q.r4) {
            result.a(q.u7 { address -> forwardAddressQuery(address) })
            result.a(q.o5 { payload -> finishCustomerQuery(payload) })
        }

        /**
         * Deletion needs no address input, only the token and the id of the address to remove.
         */
        private inline fun runAddressDeletion(customerAccessToken: String, addressId: e_2, mutation: q.s8) {
            mutation.a(customerAccessToken, addressId, q.z4 { result -> bindAddressDeletionCallbacks(result) })
        }

        /**
         * Like the default-address binding, this registers a single callback that calls
         * finishCustomerQuery.
         */
        private inline fun bindAddressDeletionCallbacks(payload: q.y4) {
            payload.a { result -> finishCustomerQuery(result) }
        }

        /**
         * The checkout id comes before the email, matching updateCheckoutEmail.
         */
        private inline fun runEmailMutation(checkoutId: e_2, email: String, mutation: q.s8) {
            mutation.a(checkoutId, email, q.v1 { result -> bindEmailCallbacks(result) })
        }

        private inline fun bindEmailCallbacks(result: q.u1) {
            result.a(q.q2 { payload -> forwardQueryErrors(payload) })
            result.a(q.a3 { errors -> finishCheckoutQuery(errors) })
        }

        /**
         * The shipping rate is chosen by its handle string, sent after the checkout id.
         */
        private inline fun runShippingRateMutation(
            checkoutId: e_2,
            shippingRateHandle: String,
            mutation: q.s8
        ) {
            mutation.a(checkoutId, shippingRateHandle, q.x2 { result -> bindShippingRateCallbacks(result) })
        }

        private inline fun bindShippingRateCallbacks(checkout: q.w2) {
            checkout.a(q.q2 { payload -> forwardQueryErrors(payload) })
            checkout.a(q.a3 { errors -> finishCheckoutQuery(errors) })
        }

        /**
         * The gift card code comes before the checkout id, the reverse of applyGiftCard's
         * parameters.
         */
        private inline fun runGiftCardMutation(
            giftCard: String,
            checkoutId: e_2,
            mutation: q.s8
        ) {
            // The single code is wrapped in a one-element list, so a call with "ABC" sends
            // listOf("ABC").
            mutation.a(listOf(giftCard), checkoutId, q.e2 { result -> bindGiftCardCallbacks(result) })
        }

        private inline fun bindGiftCardCallbacks(payload: q.d2) {
            payload.a(q.q2 { result -> forwardQueryErrors(result) })
            payload.a(q.a3 { result -> finishCheckoutQuery(result) })
        }

        /**
         * The list may contain null entries, which addLineItems produces for items without an
         * integer quantity; they are passed to mutation.a unchanged.
         */
        private inline fun runLineItemsMutation(
            lineItems: List<q.i2?>,
            checkoutId: e_2,
            mutation: q.s8
        ) {
            mutation.a(lineItems, checkoutId, q.n2 { result -> bindLineItemCallbacks(result) })
        }

        private inline fun bindLineItemCallbacks(payload: q.m2) {
            payload.a(q.q2 { result -> forwardQueryErrors(result) })
            payload.a(q.a3 { result -> finishCheckoutQuery(result) })
        }

        /**
         * Only the checkout id is needed. The trailing lambda binds the shared checkout callbacks
         * on the result.
         */
        private inline fun runRemoveAllMutation(checkoutId: e_2, mutation: q.s8) {
            mutation.a(checkoutId) { result -> bindClearCallbacks(result) }
        }

        private inline fun bindClearCallbacks(checkout: q.q1) {
            checkout.a(q.q2 { result -> forwardQueryErrors(result) })
            checkout.a(q.a3 { result -> finishCheckoutQuery(result) })
        }

        /**
         * The gift card id comes before the checkout id, the reverse of removeGiftCard's
         * parameters.
         */
        private inline fun runRemoveGiftCardMutation(
            giftCardId: e_2,
            checkoutId: e_2,
            mutation: q.s8
        ) {
            mutation.a(giftCardId, checkoutId) { result -> bindRemoveGiftCardCallbacks(result) }
        }

        private inline fun bindRemoveGiftCardCallbacks(payload: q.a2) {
            payload.a(q.q2 { result -> forwardQueryErrors(result) })
            payload.a(q.a3 { result -> finishCheckoutQuery(result) })
        }

        /**
         * Despite the helper's name, it only calls StorefrontQueries.buildCheckoutQuery with the
         * payload; each checkout binding routes its q.q2 callback here.
         */
        private inline fun forwardQueryErrors(payload: q.p2) {
            StorefrontQueries.buildCheckoutQuery(payload)
        }

        /**
         * The address create and update bindings route their q.u7 callback here.
         */
        private inline fun forwardAddressQuery(address: q.t7) {
            StorefrontQueries.buildAddressQuery(address)
        }

        /**
         * Calls b() and then c() on the payload, in that order; finishCheckoutQuery does the same
         * on its own payload type.
         */
        private inline fun finishCustomerQuery(payload: q.n5) {
            payload.b()
            payload.c()
        }

        private inline fun finishCheckoutQuery(payload: q.z2) {
            payload.b()
            payload.c()
        }

        /**
         * Updates the email for a checkout.
         */
        fun updateCheckoutEmail(checkoutId: e_2, email: String): q.s8 {
            // The run helper executes only when the lambda given to q.t8 is invoked, not while
            // this method runs.
            return q.a(q.t8 { mutation -> runEmailMutation(checkoutId, email, mutation) })
        }

        /**
         * Updates the shipping rate for a checkout.
         */
        fun updateShippingRate(checkoutId: e_2, shippingRateHandle: String): q.s8 {
            return q.a(q.t8 { mutation -> runShippingRateMutation(checkoutId, shippingRateHandle, mutation) })
        }

        /**
         * Applies a discount code to a checkout.
         */
        fun applyDiscountCode(checkoutId: e_2, discountCode: String): q.s8 {
            return q.a(q.t8 { mutation -> runDiscountCodeMutation(discountCode, checkoutId, mutation) })
        }

        /**
         * Updates the shipping address for a checkout.
         * Missing or non-string values are sent as empty strings.
         */
        fun updateShippingAddress(checkoutId: e_2, address: Map<String, Any?>): q.s8 {
            // The input is built eagerly and captured by the lambda below, so it is filled in
            // before the returned q.s8 exists.
            val input = q.s7()
            // An as? cast yields null for a missing key or a non-String value such as a number,
            // and the Elvis operator then substitutes the empty string.
            input.a((address["address1"] as? String) ?: "")
            input.b((address["address2"] as? String) ?: "")
            input.c((address["city"] as? String) ?: "")
            input.d((address["company"] as? String) ?: "")
            input.e((address["country"] as? String) ?: "")
            input.f((address["firstName"] as? String) ?: "")
            input.g((address["lastName"] as? String) ?: "")
            input.h((address["phone"] as? String) ?: "")
            input.i((address["province"] as? String) ?: "")
            input.j((address["zipCode"] as? String) ?: "")
            // The same input instance is used whenever the lambda runs.
            return q.a(q.t8 { mutation -> runShippingAddressMutation(input, checkoutId, mutation) })
        }

        /**
         * Applies a gift card to a checkout.
         */
        fun applyGiftCard(checkoutId: e_2, giftCard: String): q.s8 {
            return q.a(q.t8 { mutation -> runGiftCardMutation(giftCard, checkoutId, mutation) })
        }

        /**
         * Adds line items to a checkout.
         * Each item holds an integer "quantity" and a "variant" map with a "graphQLId";
         * items without an integer quantity are passed on as null entries.
         */
        fun addLineItems(checkoutId: e_2, cartItems: List<Map<*, *>>): q.s8 {
            // The variant id is read through two safe casts, from item["variant"] as a map and
            // then its "graphQLId" as a String. For example, {quantity=2, variant={graphQLId="X"}}
            // yields q.i2(2, e_2("X")), while a quantity given as 2.0 yields null.
            val lineItems = cartItems.map { item ->
                val variantId = e_2((item["variant"] as? Map<*, *>)?.get("graphQLId") as? String)
                (item["quantity"] as? Int)?.let { q.i2(it, variantId) }
            }
            // The mapped list keeps the same size and order as cartItems.
            return q.a(q.t8 { mutation -> runLineItemsMutation(lineItems, checkoutId, mutation) })
        }

        /**
         * Creates a new customer address.
         * formattedAddress and countryCode are not sent.
         */
        fun createCustomerAddress(
            customerAccessToken: String,
            firstName: String?,
            lastName: String?,
            phone: String?,
            formattedAddress: String?,
            country: String?,
            countryCode: String?,
            province: String?,
            address1: String?,
            address2: String?,
            company: String?,
            city: String?,
            zip: String?
        ): q.s8 {
            // Unlike updateShippingAddress, nullable parameters are passed to the input as they
            // are, with no empty-string substitution. The setters a through j receive the same
            // fields in the same order as in the other two address builders.
            val input = q.s7()
            input.a(address1)
            input.b(address2)
            input.c(city)
            input.d(company)
            input.e(country)
            input.f(firstName)
            input.g(lastName)
            input.h(phone)
            input.i(province)
            input.j(zip)
            return q.a(q.t8 { mutation -> runCustomerMutation(customerAccessToken, input, mutation) })
        }

        /**
         * Updates a customer address.
         * formattedAddress and countryCode are not sent.
         */
        fun updateCustomerAddress(
            customerAccessToken: String,
            addressId: e_2,
            firstName: String?,
            lastName: String?,
            phone: String?,
            formattedAddress: String?,
            country: String?,
            countryCode: String?,
            province: String?,
            address1: String?,
            address2: String?,
            company: String?,
            city: String?,
            zip: String?
        ): q.s8 {
            // The input is filled in the same way as in createCustomerAddress. The address id is
            // not part of the input and is passed separately to the run helper.
            val input = q.s7()
            input.a(address1)
            input.b(address2)
            input.c(city)
            input.d(company)
            input.e(country)
            input.f(firstName)
            input.g(lastName)
            input.h(phone)
            input.i(province)
            input.j(zip)
            return q.a(q.t8 { mutation -> runAddressUpdateMutation(customerAccessToken, addressId, input, mutation) })
        }

        /**
         * Removes an address for a customer.
         */
        fun deleteCustomerAddress(customerAccessToken: String, addressId: e_2): q.s8 {
            return q.a(q.t8 { mutation -> runAddressDeletion(customerAccessToken, addressId, mutation) })
        }

        /**
         * Clears the checkout through runRemoveAllMutation, which needs only the checkout id; its
         * result gets the same two checkout callbacks as the other checkout mutations.
         */
        fun clearCheckout(checkoutId: e_2): q.s8 {
            return q.a(q.t8 { mutation -> runRemoveAllMutation(checkoutId, mutation) })
        }

        /**
         * Makes the given address the customer's default address.
         */
        fun makeDefaultAddress(customerAccessToken: String, addressId: e_2): q.s8 {
            // The parameters are reordered when passed on, so addressId reaches mutation.a before
            // customerAccessToken.
            return q.a(q.t8 { mutation -> runDefaultAddressMutation(addressId, customerAccessToken, mutation) })
        }

        /**
         * Removes a gift card from a checkout.
         */
        fun removeGiftCard(checkoutId: e_2, giftCardId: e_2): q.s8 {
            // Both ids have the same type e_2, so swapping giftCardId and checkoutId would still
            // compile; the run helper expects the gift card id first.
            return q.a(q.t8 { mutation -> runRemoveGiftCardMutation(giftCardId, checkoutId, mutation) })
        }
    }
}
