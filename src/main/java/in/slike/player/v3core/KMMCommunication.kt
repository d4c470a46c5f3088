/*
 * Forwards ad and media error and status codes, plus key and session setup, to Communicate through
 * static methods that Java can call. Each send method launches a coroutine on one shared
 * MainScope, so the caller returns at once and the send runs later on the main dispatcher. Any
 * exception from a send is caught and shows up only as a printed "Fail". The setup methods instead
 * call Communicate synchronously on the caller's thread.
 */
package `in`.slike.player.v3core

import `in`.slike.player.commoncore.Communicate
import `in`.slike.player.commoncore.ERROR
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

public class KMMCommunication {
    companion object {
        /**
         * Shared by every send method and never cancelled in this class, so a launched send is not
         * tied to any caller's lifetime.
         */
        private val mainScope = MainScope()
        @JvmStatic
        fun sendAdError(jCode: Int){
            mainScope.launch {
                // runCatching keeps a thrown exception from reaching the scope; success and
                // failure are exclusive, so exactly one of the two messages prints.
                val result = runCatching { Communicate.sendAdError(jCode) }
                if (result.isSuccess) {
                    print("Success")
                }
                if (result.exceptionOrNull() != null) {
                    print("Fail")
                }
            }
        }
        @JvmStatic
        fun sendAdStatus(jCode: Int){
            mainScope.launch {
                val result = runCatching { Communicate.sendAdStatus(jCode) }
                if (result.isSuccess) {
                    print("Success")
                }
                if (result.exceptionOrNull() != null) {
                    print("Fail")
                }
            }
        }
        @JvmStatic
        fun sendAdStatus(jCode: Int,key:String,value:String){
            mainScope.launch {
                val result = runCatching { Communicate.sendAdStatus(jCode,key,value) }
                if (result.isSuccess) {
                    print("Success")
                }
                if (result.exceptionOrNull() != null) {
                    print("Fail")
                }
            }
        }
        @JvmStatic
        fun sendMediaError(jCode: Int,error:ERROR){
            mainScope.launch {
                val result = runCatching { Communicate.sendMediaError(jCode,error) }
                if (result.isSuccess) {
                    print("Success")
                }
                if (result.exceptionOrNull() != null) {
                    print("Fail")
                }
            }
        }
        @JvmStatic
        @JvmOverloads
        fun sendMediaStatus(jCode: Int,staticData:String = ""){
            mainScope.launch {
                val result = runCatching { Communicate.sendMediaStatus(jCode,staticData) }
                if (result.isSuccess) {
                    print("Success")
                }
                if (result.exceptionOrNull() != null) {
                    print("Fail")
                }
            }
        }
        @JvmStatic
        fun sendMediaStatus(jCode: Int,key:String,value:String){
            mainScope.launch {
                val result = runCatching { Communicate.sendMediaStatus(jCode,key,value) }
                if (result.isSuccess) {
                    print("Success")
                }
                if (result.exceptionOrNull() != null) {
                    print("Fail")
                }
            }
        }

        @JvmStatic
        fun setUpKeys(baseUrl: String, lts: String, apiKey: String, canSendData: Boolean){
            Communicate.setUpKeys(baseUrl, lts, apiKey, canSendData)
        }

        @JvmStatic
        fun setUpKeys(lts: String, mediaId: String, canSendData: Boolean){ Communicate.setUpKeys(lts, mediaId, canSendData) }
        @JvmStatic
        fun setSS(ss: String){
            Communicate.setSS(ss)
        }
    }
}
