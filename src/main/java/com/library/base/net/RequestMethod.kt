/*
 * Names the four HTTP verbs, matching the verb calls declared in HttpApi.
 */
package com.library.base.net

/**
 * 保存支持的请求方法
 */
enum class RequestMethod {
  GET, POST, DELETE, PUT
}
