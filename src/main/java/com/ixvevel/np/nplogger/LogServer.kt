/*
 * Lists the servers that LogKeyProvider maps app ids and logger keys to.
 */
package com.ixvevel.np.nplogger

enum class LogServer {
    NBT, MT, EIS, VK, IAG, MLY, TML, TLG
}
