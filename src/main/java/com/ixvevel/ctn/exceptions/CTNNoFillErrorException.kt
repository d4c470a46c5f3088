package com.ixvevel.ctn.exceptions

import java.io.IOException

/* Exception for CTNNoFillErrorException response */
class CTNNoFillErrorException : IOException()
