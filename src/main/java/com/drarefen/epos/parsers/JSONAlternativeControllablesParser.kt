/*
 * Copies every element of a JSON array response, as text, into a list once the base parser
 * succeeds with no error reported. An error report yields true with the list left empty, while a
 * missing array yields false.
 */
package com.drarefen.epos.parsers

import java.io.InputStream

/**
 * JSON Alternative Controllables default parser
 *
 */
class JSONAlternativeControllablesParser : JSONDefaultParser() {

    /**
     * @return the items
     */
    val alternativeControllables: List<String>
        get() = items

    private val items = ArrayList<String>()

    override fun parse(input: InputStream?): Boolean {
        if (!super.parse(input)) {
            return false
        }

        if (hasError()) {
            return true
        }

        val responseArray = mResponseArray ?: return false

        val count = responseArray.length()
        if (count > 0) {
            for (i in 0 until count) {
                // Items keep the array's order and pile up across parse calls, since nothing here
                // clears the list.
                items.add(responseArray.optString(i))
            }
        }

        return true
    }

    companion object {

        val TAG = JSONAlternativeControllablesParser::class.java.simpleName
    }

}
