package com.util.ppp.ppap.core.model

/**
 * 代理组内节点的排序方式，跨 Binder 按序号传递
 */
enum class ProxySort {
    Default, Title, Delay
}
