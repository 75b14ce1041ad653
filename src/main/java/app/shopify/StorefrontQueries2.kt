/*
 * Fills query-builder objects from b.g.a.q by calling their field selectors and passing nested
 * lambdas, each of which fills one child builder. Every public build or configure method mutates
 * the builder it is given and returns that same instance, so calls can be chained. Each private
 * helper serves as a lambda target for one level of nesting. The public methods reach each other:
 * buildCheckoutQuery pulls in buildAddressQuery and, through its line connection,
 * buildDiscountApplicationQuery, while configureProduct and configurePagedProduct end in
 * buildVariant and configureTitledVariant, whose shape depends on whether the passed string is
 * null. The companion object holds no state.
 */
package app.shopify

import b.g.a.q

class StorefrontQueries2 {

    companion object {

        /**
         * Adds a q.q8 child filled by a() and b(), and a q.c6 child that
         * buildDiscountApplicationQuery fills, so the whole discount-application selection is
         * nested inside this query.
         */
        fun buildDiscountAllocationQuery(query: q.r5): q.r5 {
            query.a(q.q8 { selectSeoFields(it) })
            query.a(q.c6 { applyDiscountQueryIt(it) })
            return query
        }

        /**
         * Adds four children of different types. Each child selects its own fields and then a q.ia
         * child, and every q.ia path ends in a q.q8 child holding a() and b() plus a q.ga edge
         * whose only selection is a(). Besides direct calls, this method runs inside
         * buildDiscountAllocationQuery and inside the checkout line path.
         */
        fun buildDiscountApplicationQuery(query: q.b6): q.b6 {
            query.a(q.h6 { selectDiscountCodes(it) })
            query.a(q.x7 { selectDiscountAmounts(it) })
            query.a(q.cc { selectDiscountTargets(it) })
            query.a(q.o { selectDiscountNodes(it) })
            return query
        }

        private fun selectDiscountCodes(data: q.g6) {
            data.b()
            data.c()
            data.a()
            data.a { selectDiscountAllocations(it) }
        }

        private fun selectDiscountAmounts(data: q.w7) {
            data.a()
            data.a { selectOrderSummary(it) }
        }

        private fun selectDiscountTargets(data: q.bc) {
            data.a()
            data.a { selectOrderConnection(it) }
        }

        private fun selectDiscountNodes(data: q.n) {
            data.a()
            data.a { selectOrderNodes(it) }
        }

        /**
         * The four q.ia helpers below differ only in which helpers they name, and those helpers
         * have identical bodies. Each q.ia helper adds a q.q8 child and then a q.ga child.
         */
        private fun selectDiscountAllocations(connection: q.ia) {
            connection.a(q.q8 { selectImageSources(it) })
            connection.a(q.ga { selectAllocationEdge(it) })
        }

        private fun selectOrderConnection(connection: q.ia) {
            connection.a(q.q8 { selectBillingFields(it) })
            connection.a(q.ga { selectEdgeCursor(it) })
        }

        private fun selectOrderNodes(connection: q.ia) {
            connection.a(q.q8 { selectContactFields(it) })
            connection.a(q.ga { selectEdgeNode(it) })
        }

        private fun selectOrderSummary(connection: q.ia) {
            connection.a(q.q8 { selectShippingFields(it) })
            connection.a(q.ga { selectEdgeValue(it) })
        }

        private fun selectAllocationEdge(edge: q.fa) {
            edge.a()
        }

        private fun selectEdgeCursor(edge: q.fa) {
            edge.a()
        }

        private fun selectEdgeNode(edge: q.fa) {
            edge.a()
        }

        private fun selectEdgeValue(edge: q.fa) {
            edge.a()
        }

        /**
         * Selects twelve fields and adds no children. Besides direct calls, buildCheckoutQuery
         * reaches it through the q.u7 child.
         */
        fun buildAddressQuery(query: q.t7): q.t7 {
            query.c()
            query.j()
            query.k()
            query.l()
            query.e()
            query.f()
            query.g()
            query.h()
            query.d()
            query.i()
            query.a()
            query.b()
            return query
        }

        private fun applyDiscountQueryIt(query: q.b6) {
            buildDiscountApplicationQuery(query)
        }

        /**
         * Selects five fields, then adds six children: a b{} q.p8 child, a q.q8 child, a q.u7
         * child filled by buildAddressQuery, a q.zc child, a line connection and a q.e_2 child.
         */
        fun buildCheckoutQuery(query: q.p2): q.p2 {
            query.b()
            query.c()
            query.d()
            query.a()
            query.e()
            query.b { selectLineFields(it) }
            query.a(q.q8 { selectCoreFields(it) })
            query.a(q.u7 { applyAddressQueryIt(it) })
            query.a(q.zc { selectShippingRates(it) })
            // This overload takes two lambdas. The first passes 5 to a() of the q.p2.a_2 argument
            // builder. The second fills the q.w5 connection, whose detail nodes are filled by
            // buildDiscountApplicationQuery through applyDiscountQueryItAlt.
            query.a({ addFirstLineLimit(it) }, { selectCheckoutLines(it) })
            query.a(q.e_2 { selectCheckoutPayments(it) })
            return query
        }

        private fun applyAddressQueryIt(query: q.t7) {
            buildAddressQuery(query)
        }

        /**
         * Has the same body as applyDiscountQueryIt and is reached from selectCheckoutDetails on
         * the checkout line path.
         */
        private fun applyDiscountQueryItAlt(query: q.b6) {
            buildDiscountApplicationQuery(query)
        }

        private fun selectLineFields(data: q.p8) {
            data.a()
            data.b()
        }

        private fun selectCoreFields(data: q.p8) {
            data.a()
            data.b()
        }

        /**
         * a() appears here both as a plain selector and as an overload taking a lambda; the lambda
         * form adds a q.p8 child between the two plain selections.
         */
        private fun selectShippingRates(data: q.yc) {
            data.a()
            data.a { selectMoneyFields(it) }
            data.b()
        }

        private fun addFirstLineLimit(builder: q.p2.a_2) {
            builder.a(5)
        }

        private fun selectCheckoutLines(connection: q.w5) {
            connection.a { selectCheckoutDetails(it) }
        }

        private fun selectMoneyFields(data: q.p8) {
            data.a()
            data.b()
        }

        private fun selectCheckoutDetails(details: q.z5) {
            details.a { applyDiscountQueryItAlt(it) }
        }

        /**
         * Three of the four calls add q.p8 children. The b{} and a{} children select b() before
         * a(), while c{} selects a() before b(); the plain a() adds one field.
         */
        private fun selectCheckoutPayments(data: q.d_2) {
            data.b { selectReversedMoneyFields(it) }
            data.a { selectReversedFields(it) }
            data.a()
            data.c { selectOrderedFields(it) }
        }

        private fun selectReversedMoneyFields(data: q.p8) {
            data.b()
            data.a()
        }

        private fun selectReversedFields(data: q.p8) {
            data.b()
            data.a()
        }

        private fun selectOrderedFields(data: q.p8) {
            data.a()
            data.b()
        }

        /**
         * Selects five fields, then adds three children, each paired with an argument lambda, and
         * every one of those argument lambdas passes 100 to its builder's a(). Only the third
         * child uses numeralSystem, which is passed down three levels to buildVariant. A null
         * numeralSystem therefore drops the q.nb connection from the variant selection.
         */
        fun configureProduct(query: q.ab, numeralSystem: String?): q.ab {
            query.f()
            query.d()
            query.b()
            query.c()
            query.e()
            query.a(q.ab.b_2 { addIntToFirstSelection(100, it) }, q.y6 { selectProductOptions(it) })
            query.a(q.ab.d_2 { addIntToSecondSelection(100, it) }, q.wa { selectPriceRange(it) })
            query.a(q.ab.f_2 { addIntToThirdSelection(100, it) }, q.gb { applyStringSelection(numeralSystem, it) })
            return query
        }

        private fun selectProductOptions(connection: q.x6) {
            connection.a { selectVariantConnection(it) }
        }

        private fun selectPriceRange(data: q.va) {
            data.a()
            data.b()
        }

        private fun applyStringSelection(value: String?, selection: q.fb) {
            selection.a { applyStringToOptions(value, it) }
        }

        private fun selectVariantConnection(connection: q.b7) {
            connection.a { selectCollectionFields(it) }
        }

        private fun selectCollectionFields(data: q.d7) {
            data.a()
            data.b()
        }

        /**
         * Last hop before buildVariant: the q.ib connection hands its q.tb builder on, and value
         * is passed through unchanged.
         */
        private fun applyStringToOptions(value: String?, options: q.ib) {
            options.a { applyVariantQuery(value, it) }
        }

        private fun applyVariantQuery(value: String?, builder: q.tb) {
            buildVariant(builder, value)
        }

        private fun addIntToFirstSelection(value: Int, builder: q.ab.a_2) {
            builder.a(value)
        }

        private fun addIntToSecondSelection(value: Int, builder: q.ab.c_2) {
            builder.a(value)
        }

        private fun addIntToThirdSelection(value: Int, builder: q.ab.e_2) {
            builder.a(value)
        }

        /**
         * Unlike configureProduct, this selects three fields and adds only two children, and both
         * argument lambdas pass 1 instead of 100. first and second are passed down through q.x6,
         * q.b7 and q.d7, and numeralSystem ends in configureTitledVariant instead of buildVariant.
         */
        fun configurePagedProduct(query: q.ab, numeralSystem: String?, first: Int, second: Int): q.ab {
            query.f()
            query.e()
            query.a()
            query.a(q.ab.b_2 { addDefaultFirst(it) }, q.y6 { addPagedOptions(first, second, it) })
            query.a(q.ab.f_2 { addDefaultThird(it) }, q.gb { applyStringToSelection(numeralSystem, it) })
            return query
        }

        private fun addPagedOptions(first: Int, second: Int, connection: q.x6) {
            connection.a { addPagedVariants(first, second, it) }
        }

        private fun applyStringToSelection(value: String?, selection: q.fb) {
            selection.a { applyStringToConnection(value, it) }
        }

        private fun addPagedVariants(first: Int, second: Int, connection: q.b7) {
            connection.a { addPagedCollection(first, second, it) }
        }

        /**
         * Selects two fields before adding the argument-carrying child. selectCollectionFields, on
         * the unpaged path, selects the same two fields but has no such child.
         */
        private fun addPagedCollection(first: Int, second: Int, data: q.d7) {
            data.a()
            data.b()
            data.a { addPagedCollectionItems(first, second, it) }
        }

        /**
         * Hands first to b() and second to a() unchanged, with no check here. Example: first = 10
         * and second = 20 produce builder.b(10) and then builder.a(20).
         */
        private fun addPagedCollectionItems(first: Int, second: Int, builder: q.d7.a_2) {
            builder.b(first)
            builder.a(second)
        }

        private fun applyStringToConnection(value: String?, connection: q.ib) {
            connection.a { applyVariantImages(value, it) }
        }

        private fun applyVariantImages(value: String?, builder: q.tb) {
            configureTitledVariant(builder, value)
        }

        /**
         * Both branches select b(), a(), c() and d(), add a b{} child, and add q.q8, q.fc and q.e7
         * children. A non-null value also adds a q.nb connection, whose argument builder gets 50
         * and a one-element list made from value. The null branch returns early, so that list is
         * never built from null.
         */
        fun buildVariant(query: q.tb, value: String?): q.tb {
            if (value == null) {
                query.b()
                query.a()
                query.b { selectTitleFields(it) }
                query.a(q.q8 { selectPriceFields(it) })
                query.a(q.fc { selectDefaultVariantExtraFields(it) })
                query.a(q.e7 { selectDefaultVariantCollection(it) })
                query.c()
                query.d()
                return query
            }
            query.b()
            query.a()
            // value is smart-cast to String here, which addFirstImageSelection requires.
            query.a(q.tb.d_2 { addFirstImageSelection(value, it) }, q.nb { selectVariantMetafieldNodes(it) })
            query.b { selectImageFields(it) }
            query.a(q.q8 { selectVariantFields(it) })
            query.a(q.fc { selectVariantExtraFields(it) })
            query.a(q.e7 { selectVariantCollection(it) })
            query.c()
            query.d()
            return query
        }

        /**
         * A smaller form of buildVariant. With a null value it selects b() plus a b{} child and a
         * q.q8 child. A non-null value inserts the same 50-plus-list q.nb connection between b()
         * and the b{} child. The same builder is returned either way.
         */
        fun configureTitledVariant(query: q.tb, value: String?): q.tb {
            if (value == null) {
                query.b()
                query.b { selectAvailabilityFields(it) }
                query.a(q.q8 { selectWeightFields(it) })
                return query
            }
            query.b()
            query.a(q.tb.d_2 { addSecondImageSelection(value, it) }, q.nb { selectMetafieldNodes(it) })
            query.b { selectCompareFields(it) }
            query.a(q.q8 { selectCompareSecondaryFields(it) })
            return query
        }

        /**
         * These two helpers pass a fixed 1 and are used only by configurePagedProduct, while
         * configureProduct's argument helpers receive 100 from their call sites.
         */
        private fun addDefaultFirst(builder: q.ab.a_2) {
            builder.a(1)
        }

        private fun addDefaultThird(builder: q.ab.e_2) {
            builder.a(1)
        }

        private fun selectVariantExtraFields(data: q.ec) {
            data.a()
            data.b()
        }

        private fun selectDefaultVariantExtraFields(data: q.ec) {
            data.a()
            data.b()
        }

        private fun selectVariantCollection(data: q.d7) {
            data.a()
        }

        private fun selectDefaultVariantCollection(data: q.d7) {
            data.a()
        }

        /**
         * Walks three levels: the q.mb connection, then the q.pb edge, then the q.rb node, where
         * b{} and a{} each add a q.p8 child. selectMetafieldNodes below follows the same three
         * levels with differently named leaf helpers.
         */
        private fun selectVariantMetafieldNodes(connection: q.mb) {
            connection.a { selectVariantMetafieldNode(it) }
        }

        private fun selectVariantMetafieldNode(edge: q.pb) {
            edge.a { selectVariantMetafieldValues(it) }
        }

        private fun selectVariantMetafieldValues(node: q.rb) {
            node.b { selectOptionFields(it) }
            node.a { selectSkuFields(it) }
        }

        private fun selectMetafieldNodes(connection: q.mb) {
            connection.a { selectMetafieldNode(it) }
        }

        private fun selectMetafieldNode(edge: q.pb) {
            edge.a { selectMetafieldValues(it) }
        }

        private fun selectMetafieldValues(node: q.rb) {
            node.b { selectMetaFields(it) }
            node.a { selectTagFields(it) }
        }

        /**
         * Converts value with q.u3.fromGraphQl and wraps it in a one-element list, after passing
         * 50 to the other a() overload. addSecondImageSelection does the same.
         */
        private fun addFirstImageSelection(value: String, builder: q.tb.c_2) {
            builder.a(50)
            builder.a(listOf(q.u3.fromGraphQl(value)))
        }

        private fun addSecondImageSelection(value: String, builder: q.tb.c_2) {
            builder.a(50)
            builder.a(listOf(q.u3.fromGraphQl(value)))
        }

        /**
         * From here to the end, every q.p8 helper selects a() and then b(). Only
         * selectReversedMoneyFields and selectReversedFields call b() first.
         */
        private fun selectSeoFields(data: q.p8) {
            data.a()
            data.b()
        }

        private fun selectImageSources(data: q.p8) {
            data.a()
            data.b()
        }

        private fun selectShippingFields(data: q.p8) {
            data.a()
            data.b()
        }

        private fun selectBillingFields(data: q.p8) {
            data.a()
            data.b()
        }

        private fun selectContactFields(data: q.p8) {
            data.a()
            data.b()
        }

        private fun selectImageFields(data: q.p8) {
            data.a()
            data.b()
        }

        private fun selectVariantFields(data: q.p8) {
            data.a()
            data.b()
        }

        private fun selectTitleFields(data: q.p8) {
            data.a()
            data.b()
        }

        private fun selectPriceFields(data: q.p8) {
            data.a()
            data.b()
        }

        private fun selectOptionFields(data: q.p8) {
            data.a()
            data.b()
        }

        private fun selectSkuFields(data: q.p8) {
            data.a()
            data.b()
        }

        private fun selectMetaFields(data: q.p8) {
            data.a()
            data.b()
        }

        private fun selectTagFields(data: q.p8) {
            data.a()
            data.b()
        }

        private fun selectCompareFields(data: q.p8) {
            data.a()
            data.b()
        }

        private fun selectCompareSecondaryFields(data: q.p8) {
            data.a()
            data.b()
        }

        private fun selectAvailabilityFields(data: q.p8) {
            data.a()
            data.b()
        }

        private fun selectWeightFields(data: q.p8) {
            data.a()
            data.b()
        }
    }
}
