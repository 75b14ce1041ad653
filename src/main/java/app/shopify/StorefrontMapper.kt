/*
 * Converts typed storefront query results (products, orders, policies, addresses, shipping rates,
 * collections and checkouts) into String-keyed maps whose values are strings, numbers, booleans,
 * lists or further nested maps. Identifiers and currency codes are turned into strings with
 * toString, and each money value is split into an amount key and a separate currency key. The
 * companion functions hold no state and need no call order. The order and checkout converters
 * reuse the address, shipping-rate, discount and gift-card converters, so those nested entries
 * share one shape. Absent optional values are handled field by field: most are left out of the
 * map, and a few become an empty string or "unknown".
 */
package app.shopify

import b.g.a.q
import java.util.concurrent.TimeUnit

/**
 * Every converter lives in the companion object, so callers use StorefrontMapper.productToMap(...)
 * without creating an instance.
 */
class StorefrontMapper {

    companion object {

        //region Product
        fun productToMap(lSFProd: q.ka, currencyCode: String?): MutableMap<String, Any?> {
            // Builds the full product map from the root fields, then every image, every option and
            // every variant, in that order. The "images", "options" and "variants" keys are always
            // present and hold an empty list when there is nothing to add. "online_store_url" is
            // added only when e() is non-null. currencyCode affects only variant prices; passing
            // null keeps the default ones.
            val products = mutableMapOf<String, Any?>()
            //region Product Root
            products["id"] = lSFProd.c().toString()
            products["title"] = lSFProd.i()

            if (lSFProd.e() != null) {
                products["online_store_url"] =
                    lSFProd.e().toString()
            }

            products["product_type"] = lSFProd.g()
            products["body_html"] = lSFProd.b()
            //endregion

            //region Image
            val images = mutableListOf<Map<String, Any?>>()
            // Each element of the image list is unwrapped with a() before its fields are read, so
            // "images" gets one entry per list element.
            val listImages = lSFProd.d().a()

            for (image in listImages) {
                val schemaImage = image.a()
                val prodImage = mutableMapOf<String, Any?>()
                prodImage["id"] =
                    schemaImage.a().toString()
                prodImage["src"] =
                    schemaImage.b().toString()
                images.add(prodImage)
            }
            products["images"] = images
            //endregion

            //region Option
            val options = mutableListOf<Map<String, Any?>>()
            val option = lSFProd.f()
            for (o in option) {
                val productOption = mutableMapOf<String, Any?>()
                productOption["id"] = o.a().toString()
                productOption["name"] = o.b()
                // The option values are stored exactly as c() returns them; no new list is built
                // here.
                productOption["values"] = o.c()
                options.add(productOption)
            }
            products["options"] = options
            //endregion

            //region Variant
            val variants = mutableListOf<Map<String, Any?>>()
            val listVariants = lSFProd.j().a()

            for (edge in listVariants) {
                // Each edge is unwrapped with a() to reach the variant. "price" and
                // "compare_at_price" are filled from f() and b() first, so the currency pass
                // further down can overwrite them.
                val variant = edge.a()
                val productVariant = mutableMapOf<String, Any?>()
                productVariant["id"] =
                    variant.c().toString()
                productVariant["title"] = variant.i()
                productVariant["available_for_sale"] = variant.a()
                if (variant.f() != null) {
                    productVariant["price"] = variant.f().a()
                    productVariant["price_currency"] =
                        variant.f().b().toString()
                }
                // "selected_options" is left out when h() is null. When present, it keeps each
                // selected option as a map with a "name" and a "value" key.
                if (variant.h() != null) {
                    val selectedOptions = mutableListOf<Map<String, Any?>>()
                    for (op in variant.h()) {
                        val selectedOption = mutableMapOf<String, Any?>()
                        selectedOption["name"] = op.a()
                        selectedOption["value"] = op.b()
                        selectedOptions.add(selectedOption)
                    }
                    productVariant["selected_options"] = selectedOptions
                }
                if (variant.b() != null) {
                    productVariant["compare_at_price"] = variant.b().a()
                    productVariant["compare_at_currency"] =
                        variant.b().b().toString()
                }
                // Prices in the requested currency override the default ones
                if (currencyCode != null) {
                    if (variant.e() != null) {
                        val pricesV2 = variant.e().a()
                        for (priceEdge in pricesV2) {
                            val pricePair = priceEdge.a()
                            val price = pricePair.b()
                            if (price.b().toString().equals(currencyCode, true)) {
                                productVariant["price"] =
                                    price.a()
                                productVariant["price_currency"] =
                                    price.b().toString()
                            }
                            // The compare-at entry of a pair may be null. It is checked on its own
                            // because the price match above does not depend on it.
                            if (pricePair.a() != null) {
                                val compareAtPrice = pricePair.a()
                                if (compareAtPrice.b().toString().equals(currencyCode, true)) {
                                    productVariant["compare_at_price"] =
                                        compareAtPrice.a()
                                    productVariant["compare_at_currency"] =
                                        compareAtPrice.b().toString()
                                }
                            }
                        }
                    }
                }
                //endregion
                productVariant["image_id"] = variant.d().a().toString()
                productVariant["weight"] = variant.j()
                // "weight_unit" is stored as the string form of k(), while "weight" keeps j() as
                // returned.
                productVariant["weight_unit"] = variant.k().toString()
                variants.add(productVariant)
            }
            products["variants"] = variants

            return products
        }

        /**
         * Builds a compact product map for listings. It holds the root fields, a single "image"
         * built from the first image, and price fields from the first variant only; later images
         * and variants are ignored. "image" is omitted when the image list is null or empty, and
         * every price key is omitted when there are no variants. Unlike productToMap, it adds
         * "available_for_sale" at product level and "transformed_src" on the image.
         */
        fun productSummaryToMap(lSFProd: q.ka, currencyCode: String?): MutableMap<String, Any?> {
            val products = mutableMapOf<String, Any?>()
            //region Product Root
            products["id"] = lSFProd.c().toString()
            products["title"] = lSFProd.i()
            products["available_for_sale"] = lSFProd.a()
            //endregion

            //region Image
            val listImages = lSFProd.d().a()
            if (listImages != null) {
                if (listImages.isNotEmpty()) {
                    // The emptiness check above guarantees that index 0 exists.
                    val schemaImage = lSFProd.d().a()[0].a()
                    val prodImage = mutableMapOf<String, Any?>()
                    prodImage["id"] =
                        schemaImage.a().toString()
                    prodImage["src"] =
                        schemaImage.b().toString()
                    prodImage["transformed_src"] =
                        schemaImage.c().toString()
                    products["image"] = prodImage
                }
            }
            //endregion

            //region Variant
            val listVariants = lSFProd.j().a()
            if (listVariants != null) {
                if (listVariants.isNotEmpty()) {
                    // Only the first variant's prices describe the product. For example, a product
                    // whose variants cost 10 and 15 is summarized as 10 when the 10 variant comes
                    // first.
                    val variant = lSFProd.j().a()[0].a()

                    if (variant.f() != null) {
                        products["price"] = variant.f().a()
                        products["price_currency"] =
                            variant.f().b().toString()
                    }

                    if (variant.b() != null) {
                        products["compare_at_price"] = variant.b().a()
                        products["compare_at_currency"] =
                            variant.b().b().toString()
                    }

                    // Prices in the requested currency override the default ones
                    if (currencyCode != null) {
                        if (variant.e() != null) {
                            val pricesV2 = variant.e().a()
                            for (priceEdge in pricesV2) {
                                val pricePair = priceEdge.a()
                                val price = pricePair.b()
                                if (price.b().toString().equals(currencyCode, true)) {
                                    products["price"] =
                                        price.a()
                                    products["price_currency"] =
                                        price.b().toString()
                                }

                                if (pricePair.a() != null) {
                                    val compareAtPrice = pricePair.a()
                                    if (compareAtPrice.b().toString().equals(currencyCode, true)) {
                                        products["compare_at_price"] =
                                            compareAtPrice.a()
                                        products["compare_at_currency"] =
                                            compareAtPrice.b().toString()
                                    }
                                }
                            }
                        }
                    }
                }
            }
            //endregion

            return products
        }
        //endregion

        //region Order
        fun orderToMap(lSFOrder: q.y8): MutableMap<String, Any?> {
            // Builds the order map from the root fields, one map per line item, the shipping cost
            // and shipping discounts, an optional shipping address and a flat list of tracking
            // URLs. Discount allocations on items and on shipping share the shape produced by
            // discountAllocationToMap.
            val orders = mutableMapOf<String, Any?>()

            //region Order Root
            orders["id"] = lSFOrder.c().toString()
            orders["order_number"] = lSFOrder.f()
            orders["name"] = lSFOrder.e()
            orders["status_url"] = lSFOrder.j()
            orders["currency"] = lSFOrder.a().toString()
            // The value of g().f() is read as milliseconds and converted to whole seconds with
            // truncation, so 1999 ms becomes 1.
            val processedAt =
                TimeUnit.MILLISECONDS.toSeconds(lSFOrder.g().f())
            orders["processed_at"] = processedAt
            orders["total_price"] = lSFOrder.l().a()
            orders["total_price_currency"] = lSFOrder.l().b().toString()
            // "fulfillment_status" is the plain string form of b(); it is not mapped onto a fixed
            // set of values.
            orders["fulfillment_status"] = lSFOrder.b().toString()
            //endregion

            val lineItems = mutableListOf<Map<String, Any?>>()
            val edgeLineItems = lSFOrder.d().a()

            // Each edge is unwrapped with a() to reach the line item. Every read through e() uses
            // a safe call, so a line item whose e() is null still produces a map.
            for (li in edgeLineItems) {
                val lineItem = li.a()
                val itemMap = mutableMapOf<String, Any?>()
                itemMap["name"] = lineItem.d()
                itemMap["quantity"] = lineItem.c()
                itemMap["product_id"] = lineItem.e()?.g()?.c().toString()
                itemMap["variant_id"] = (lineItem.e()?.c().toString())
                // A null variant name is stored as an empty string, so this key always holds a
                // string.
                itemMap["variant_name"] =
                    if (lineItem.e()?.i() == null) "" else lineItem.e()?.i()
                // Falls back to the product's first image when the variant has none
                val variantImage =
                    if (lineItem.e()?.d()?.c() != null) lineItem.e()
                        ?.d()?.c().toString()
                    else if (lineItem.e()?.g()?.d()?.a()?.firstOrNull() != null) lineItem.e()?.g()?.d()?.a()
                        ?.first()?.a()?.c().toString()
                    else ""

                itemMap["variant_image"] = variantImage

                // Only the value of each option (b()) is kept, so "variant_options" is a flat list
                // of values without option names. The key is absent when h() is null.
                if (lineItem.e()?.h() != null) {
                    val options = lineItem.e()?.h()
                    itemMap["variant_options"] = options?.map { op -> op.b() }
                }
                itemMap["price"] = lineItem.b().a()
                itemMap["price_currency"] = lineItem.b().b().toString()
                // Each allocation on the line item goes through discountAllocationToMap; an item
                // without allocations gets an empty list.
                itemMap["discounts"] =
                    lineItem.a().map { discountAllocationToMap(it) }
                lineItems.add(itemMap)
            }
            orders["line_items"] = lineItems

            //region Order Shipping
            orders["shipping_price"] =
                lSFOrder.m().a()
            orders["shipping_price_currency"] =
                lSFOrder.m().b().toString()
            // Shipping discount allocations use the same map shape as line-item discounts.
            orders["shipping_discounts"] =
                lSFOrder.i().map { discountAllocationToMap(it) }
            if (lSFOrder.h() != null) {
                // The address is passed with a null default address. Its "default" entry therefore
                // compares the id with the text "null" and is false for any other id.
                val shippingAddress = lSFOrder.h()
                orders["shipping_address"] =
                    addressToMap(shippingAddress, null)
            }

            // Tracking URLs from every entry of k() are merged into one flat list, skipping null
            // nested lists and null URLs. The key is set whenever k() is non-null, even when the
            // resulting list is empty, and is left out otherwise.
            if (lSFOrder.k() != null) {
                val listTrackingUrls = mutableListOf<String>()
                for (ofl in lSFOrder.k()) {
                    if (ofl.a() != null) {
                        for (trackingInfo in ofl.a()) {
                            if (trackingInfo.a() != null) {
                                listTrackingUrls.add(trackingInfo.a())
                            }
                        }
                    }
                }
                orders["tracking_urls"] = listTrackingUrls
            }
            //endregion

            return orders
        }

        /**
         * Maps one discount allocation to "amount", "currency", "code" and "type". The
         * allocation's b() is tested against four subtypes in order: q.f6 supplies its code from
         * c(), and the other three from a(). Any other subtype gets an empty "code" and the type
         * "unknown", so the map always has all four keys.
         */
        fun discountAllocationToMap(allocation: q.q5): Map<String, Any?> {
            val discountAmount = mutableMapOf<String, Any?>()
            val money = allocation.a()
            discountAmount["amount"] = money.a()
            discountAmount["currency"] = money.b().toString()

            val sda = allocation.b()
            when (sda) {
                is q.f6 -> {
                    discountAmount["code"] = sda.c()
                    discountAmount["type"] = "code"
                }
                is q.v7 -> {
                    discountAmount["code"] = sda.a()
                    discountAmount["type"] = "manual"
                }
                is q.ac -> {
                    discountAmount["code"] = sda.a()
                    discountAmount["type"] = "script"
                }
                is q.m_2 -> {
                    discountAmount["code"] = sda.a()
                    discountAmount["type"] = "automatic"
                }
                else -> {
                    discountAmount["code"] = ""
                    discountAmount["type"] = "unknown"
                }
            }

            return discountAmount
        }
        //endregion

        //region Policies
        fun policyToMap(policy: q.bd, type: String): MutableMap<String, Any?> {
            // Copies the title, body and url as returned and adds the caller's type label; none of
            // these fields is checked for null.
            val policyMap = mutableMapOf<String, Any?>()

            //region Root
            policyMap["title"] = policy.b()
            policyMap["body"] = policy.a()
            policyMap["url"] = policy.c()
            policyMap["type"] = type
            //endregion
            return policyMap
        }
        //endregion

        //region Address
        fun addressToMap(address: q.l7, defaultAddress: q.l7?): MutableMap<String, Any?> {
            // "id" and "default" are always set. Every other field is added only when non-null, so
            // an absent field is a missing key rather than a null value. "default" is true when
            // both ids have the same string form. When defaultAddress is null, the right side
            // becomes the text "null", so the result is false for any other id.
            val addressMap = mutableMapOf<String, Any?>()

            addressMap["id"] = address.h().toString()
            addressMap["default"] =
                address.h().toString() == defaultAddress?.h().toString()

            if (address.c() != null) {
                addressMap["city"] = address.c()
            }

            if (address.k() != null) {
                addressMap["province"] = address.k()
            }

            if (address.l() != null) {
                addressMap["province_code"] = address.l()
            }

            if (address.m() != null) {
                addressMap["zip"] = address.m()
            }

            if (address.e() != null) {
                addressMap["country"] = address.e()
            }

            // "country_code" takes the name property of f() rather than its toString.
            if (address.f() != null) {
                addressMap["country_code"] = address.f().name
            }

            if (address.g() != null) {
                addressMap["first_name"] = address.g()
            }

            if (address.i() != null) {
                addressMap["last_name"] = address.i()
            }

            if (address.d() != null) {
                addressMap["company"] = address.d()
            }

            if (address.j() != null) {
                addressMap["phone"] = address.j()
            }

            if (address.a() != null) {
                addressMap["address1"] = address.a()
            }

            if (address.b() != null) {
                addressMap["address2"] = address.b()
            }
            return addressMap
        }
        //endregion

        //region Shipping Rate
        fun shippingRateToMap(shippingRate: q.xc): MutableMap<String, Any?> {
            // Produces the shape stored under "shipping_line" by checkoutToMap. The money from b()
            // is split into "price" and "currency", as in the other converters.
            val shippingRateMap = mutableMapOf<String, Any?>()
            shippingRateMap["title"] = shippingRate.c()
            shippingRateMap["handle"] = shippingRate.a()
            shippingRateMap["price"] =
                shippingRate.b().a()
            shippingRateMap["currency"] =
                shippingRate.b().b().toString()
            return shippingRateMap
        }
        //endregion

        //region Collection
        fun collectionToMap(lSFCollection: q.b3): MutableMap<String, Any?> {

            // Chooses the collection image by priority. The collection's own image b() comes
            // first; otherwise the first image of the first product in c() is used. If neither
            // exists, "original_image" and "transformed_image" are absent. Both keys always come
            // from the same image.
            val collectionMap = mutableMapOf<String, Any?>()
            collectionMap["id"] = lSFCollection.a().toString()
            collectionMap["title"] = lSFCollection.d()

            if (lSFCollection.b() != null) {
                collectionMap["original_image"] = lSFCollection.b().b()
                collectionMap["transformed_image"] =
                    lSFCollection.b().c()
            } else if (lSFCollection.c() != null) {
                // Each nested list is checked for emptiness before first(), because first() throws
                // on an empty list.
                if (lSFCollection.c().a().isNotEmpty()) {
                    val firstProduct =
                        lSFCollection.c().a().first().b()

                    if (firstProduct.d() != null) {
                        if (firstProduct.d().a()
                                .isNotEmpty()
                        ) {
                            val firstImage =
                                firstProduct.d().a().first()
                                    .a()
                            collectionMap["original_image"] =
                                firstImage.b()
                            collectionMap["transformed_image"] =
                                firstImage.c()
                        }
                    }
                }
            }

            return collectionMap
        }
        //endregion

        //region Checkout
        fun checkoutToMap(checkout: q.s0): MutableMap<String, Any?> {
            // Totals and subtotals are always present. "shipping_address", "shipping_line",
            // "discounts" and "gift_cards" appear only when there is data. Unlike productToMap,
            // this function leaves out the discount and gift-card keys instead of setting an empty
            // list.
            val checkoutMap = mutableMapOf<String, Any?>()
            checkoutMap["id"] = checkout.d().toString()
            checkoutMap["web_url"] = checkout.k()
            checkoutMap["total_amount"] =
                checkout.j().a()
            checkoutMap["total_currency"] =
                checkout.j().b().toString()
            checkoutMap["subtotal_amount"] =
                checkout.i().a()
            checkoutMap["subtotal_currency"] =
                checkout.i().b().toString()
            if (checkout.g() != null) {
                // As in orderToMap, a null default address makes "default" false for ordinary ids.
                checkoutMap["shipping_address"] =
                    addressToMap(checkout.g(), null)
            }

            if (checkout.h() != null) {
                checkoutMap["shipping_line"] =
                    shippingRateToMap(checkout.h())
            }

            if (checkout.c().a().isNotEmpty()) {
                val discountList = mutableListOf<Map<String, Any?>>()
                val discounts = checkout.c().a()

                // Each discount edge is unwrapped with a() and converted by discountToMap, keeping
                // the checkout's order.
                for (discount in discounts) {
                    val nodeDiscount = discount.a()
                    val discountMap = discountToMap(nodeDiscount)
                    discountList.add(discountMap)
                }
                checkoutMap["discounts"] = discountList
            }

            if (checkout.a().isNotEmpty()) {
                val giftCardList = mutableListOf<Map<String, Any?>>()
                val giftCards = checkout.a()
                for (giftCard in giftCards) {
                    val giftCardMap = giftCardToMap(giftCard)
                    giftCardList.add(giftCardMap)
                }
                checkoutMap["gift_cards"] = giftCardList
            }

            return checkoutMap
        }

        /**
         * Describes one discount application according to its subtype. q.f6 adds "code",
         * "applicable" and "allocationMethod", while the other three add a "title". All four add a
         * nested "value" from discountValueToMap. A subtype not listed here produces an empty map
         * with no "type" key.
         */
        private fun discountToMap(it: q.t5): Map<String, Any?> {
            val discountMap = mutableMapOf<String, Any?>()
            when (it) {
                is q.f6 -> {
                    discountMap["type"] = "code"
                    discountMap["code"] = it.c()
                    discountMap["applicable"] = it.b()
                    discountMap["allocationMethod"] = it.a().toString()
                    discountMap["value"] =
                        discountValueToMap(it.d())
                }
                is q.v7 -> {
                    discountMap["type"] = "manual"
                    discountMap["title"] = it.a()
                    discountMap["value"] =
                        discountValueToMap(it.b())
                }
                is q.ac -> {
                    discountMap["type"] = "script"
                    discountMap["title"] = it.a()
                    discountMap["value"] =
                        discountValueToMap(it.b())
                }
                is q.m_2 -> {
                    discountMap["type"] = "automatic"
                    discountMap["title"] = it.a()
                    discountMap["value"] =
                        discountValueToMap(it.b())
                }
            }
            return discountMap
        }

        /**
         * q.m8 yields type "money" with an amount and a currency, and q.ea yields type
         * "percentage" with an amount only. Any other subtype returns an empty map.
         */
        private fun discountValueToMap(value: q.ha): Map<String, Any?> {
            val valueMap = mutableMapOf<String, Any?>()
            when (value) {
                is q.m8 -> {
                    valueMap["type"] = "money"
                    valueMap["amount"] = value.a()
                    valueMap["currency"] = value.b().toString()
                }
                is q.ea -> {
                    valueMap["type"] = "percentage"
                    valueMap["amount"] = value.a()
                }
            }
            return valueMap
        }

        /**
         * The money from d() goes under the "amount_" keys and the money from a() under the
         * "balance_" keys, each split into an amount and a currency. "last_characters" is copied
         * from c() as returned.
         */
        private fun giftCardToMap(giftCard: q.c_2): Map<String, Any?> {
            val giftCardMap = mutableMapOf<String, Any?>()
            giftCardMap["id"] = giftCard.b().toString()
            giftCardMap["amount_amount"] =
                giftCard.d().a()
            giftCardMap["amount_currency"] =
                giftCard.d().b().toString()
            giftCardMap["balance_amount"] =
                giftCard.a().a()
            giftCardMap["balance_currency"] =
                giftCard.a().b().toString()
            giftCardMap["last_characters"] = giftCard.c()

            return giftCardMap
        }
        //endregion
    }
}
