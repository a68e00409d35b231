/*
 * Five upload components share one counting base: each initialize call marks the component and
 * adds one to its service's initializedComponentCount.
 */
package app.upload.init

/**
 * A component counts itself into the service once it is initialized.
 */
open class UploadComponent(val service: UploadService) {

    var initialized = false
        private set

    /**
     * Nothing checks the flag first, so calling this twice counts the same component twice.
     */
    fun initialize() {
        initialized = true
        service.initializedComponentCount++
    }
}

class UploadChannel(service: UploadService) : UploadComponent(service)

class UploadScheduler(service: UploadService) : UploadComponent(service)

class UploadSender(service: UploadService) : UploadComponent(service)

class UploadQueue(service: UploadService) : UploadComponent(service)

class UploadMonitor(service: UploadService) : UploadComponent(service)
