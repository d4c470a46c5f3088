/*
 * Reports the device's last known location as a ResponseModel holding latitude and longitude,
 * through a BehaviorSubject. Each subscription to location first checks for fine or coarse
 * location permission. Without either, it emits an error response; otherwise it asks the fused
 * location provider for its last location. The provider answers through Task listeners, so the
 * result arrives asynchronously after subscribing.
 */
package com.seldelix.gatewayimpl

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import com.google.android.gms.location.LocationServices
import com.seldelix.gatewayimpl.permission.PermissionChecker
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.subjects.BehaviorSubject
import com.seldelix.entity.sdk.LocationModel
import com.seldelix.entity.sdk.ResponseModel

class LocationGateway(private val context: Context,
                      private val backgroundThreadScheduler: Scheduler
) : app.gateway.LocationGateway {

    private val userLocationSubject: BehaviorSubject<ResponseModel<LocationModel>> =
        BehaviorSubject.create<ResponseModel<LocationModel>>()

    /**
     * A null location, which the fused provider returns when none is known, maps to a failure
     * response with the message "Location not provided".
     */
    private fun Location?.toResponse(): ResponseModel<LocationModel> {
        this?.let {
            return ResponseModel.createResponse(true, LocationModel.builder().setLatitude(it.latitude).setLongitude(it.longitude).build(), null)
        }
        return Exception("Location not provided").toResponse()
    }

    private fun Exception.toResponse(): ResponseModel<LocationModel> {
        return ResponseModel.createResponse(false, null, this)
    }

    /**
     * The suppression relies on the permission check that the location getter makes before calling
     * this.
     */
    @SuppressLint("MissingPermission")
    private fun Context.fetchLastLocation() {
        val fusedLocationProvider = LocationServices.getFusedLocationProviderClient(this)
        fusedLocationProvider.lastLocation.addOnSuccessListener { location: Location? ->
            userLocationSubject.onNext(location.toResponse())
        }.addOnFailureListener { exception: Exception ->
            userLocationSubject.onNext(exception.toResponse())
        }
    }

    private fun Context.hasLocationPermission(): Boolean {
        return PermissionChecker.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
            PermissionChecker.isGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * Either permission is enough, so a coarse-only grant still reaches the provider.
     */
    override val location: Observable<ResponseModel<LocationModel>> get() {
        return userLocationSubject.doOnSubscribe {
            if (!context.hasLocationPermission()) userLocationSubject.onNext(Exception("Permission not available").toResponse()) else context.fetchLastLocation()
        }.subscribeOn(backgroundThreadScheduler)
    }

}
