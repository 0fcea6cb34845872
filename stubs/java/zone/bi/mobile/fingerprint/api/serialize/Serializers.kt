// Stand-in for the BI.ZONE fingerprint API's serializers (zone.bi.mobile.fingerprint.api.serialize.*): a
// fingerprint's parameters become a JSON object string, prefixed by the serializer's prefix.
package zone.bi.mobile.fingerprint.api.serialize

import org.json.JSONObject

interface BaseSerializer<T> {
    fun serialize(values: Map<String, String>): T
}

class JsonStringSerializer(private val prefix: String) : BaseSerializer<String> {
    override fun serialize(values: Map<String, String>): String = prefix + JSONObject(values).toString()
}
