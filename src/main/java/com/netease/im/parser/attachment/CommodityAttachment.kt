/*
 * Holds a shared commodity's image URL, name, price and ID for custom messages of type COMMODITY.
 * It reads them from, and writes them to, the JSON keys in its companion object. parseData and
 * packData use the same four keys, so a packed object reads back with the same values.
 */
package com.netease.im.parser.attachment

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.netease.im.parser.CustomAttachmentType

class CommodityAttachment : CustomAttachment(CustomAttachmentType.COMMODITY) {

    var icon: String? = null
    var name: String? = null
    var price: String? = null
    var id: String? = null

    companion object {
        const val Icon = "commodityImageUrl"
        const val Name = "commodityName"
        const val Price = "commodityPrice"
        const val CommodityId = "commodityID"
    }

    override fun parseData(data: JsonObject?) {
        data?.let {
            // An explicit JSON null gives a null field, and any other value is read as a string.
            this.icon = if (data.get(Icon) is JsonNull) null else data.get(Icon).asString
            this.name = if (data.get(Name) is JsonNull) null else data.get(Name).asString
            this.price = if (data.get(Price) is JsonNull) null else data.get(Price).asString
            this.id = if (data.get(CommodityId) is JsonNull) null else data.get(CommodityId).asString
        }
    }

    override fun packData(): JsonObject {
        val data = JsonObject()
        data.addProperty(Icon, icon)
        data.addProperty(Name, name)
        data.addProperty(Price, price)
        data.addProperty(CommodityId, id)
        return data
    }
}
