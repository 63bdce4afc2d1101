/*
 * Collects a request path and its non-null parameters in a key-sorted map, which callers read
 * directly or as a JSON string.
 */
package com.library.base.net

import java.util.TreeMap
import org.json.JSONObject

class RequestParams {
  var path : String = ""
  private val params : TreeMap<String,Any> = TreeMap(KeyComparator)

  private object KeyComparator : Comparator<String> {
    override fun compare(lhs : String,rhs : String) : Int {
      return lhs.compareTo(rhs)
    }
  }

  constructor()

  constructor(path : String) {
    this.path = path
  }

  private val parameters = HashMap<String,Any>()

  fun toJsonString() = JSONObject(getRequestParamMap()).toString()

  fun getRequestParamMap() : Map<String,Any> = params

  /**
   * Null values are dropped, a repeated key replaces the earlier value, and this is returned for
   * chaining.
   */
  fun put(key : String,value : Any?) : RequestParams {
    if (value == null) return this

    params[key] = value
    return this
  }


}
