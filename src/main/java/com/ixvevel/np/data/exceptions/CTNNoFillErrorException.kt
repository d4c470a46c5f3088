/*
 * IOException subtype with no message, so I/O handlers also catch it.
 */
package com.ixvevel.np.data.exceptions

import java.io.IOException

class CTNNoFillErrorException: IOException()
