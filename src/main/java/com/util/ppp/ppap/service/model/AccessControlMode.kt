package com.util.ppp.ppap.service.model

/**
 * 分应用代理：全部应用 / 仅所选应用 / 除所选应用外
 */
enum class AccessControlMode {
    AcceptAll, AcceptSelected, DenySelected
}
