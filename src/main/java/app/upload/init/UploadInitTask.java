/*
 * Builds the upload components on the shared service, storing each on its field once its
 * initialize call returns, then marks the service initialized, prepares its database, records a
 * first start time once and starts processing. Every component is constructed from the same
 * service object, in a fixed order.
 */
package app.upload.init;

public final class UploadInitTask implements Runnable {

    public final UploadService service;
    public final UploadTaskListener listener;

    public UploadInitTask(UploadService uploadService, UploadTaskListener uploadTaskListener) {
        this.service = uploadService;
        this.listener = uploadTaskListener;
    }

    // Creates and registers every upload component, then starts processing.
    @Override
    public final void run() {
        final UploadService service = this.service;
        service.runtime.getExecutor().checkThread();
        final UploadChannel channel = new UploadChannel(service);
        channel.initialize();
        // The field is assigned only after initialize returns, so an initialize that throws leaves
        // this and every later component unassigned.
        service.channel = channel;
        service.runtime.settings.delegate = service.settingsDelegate;
        final UploadScheduler scheduler = new UploadScheduler(service);
        scheduler.initialize();
        service.scheduler = scheduler;
        final UploadSender sender = new UploadSender(service);
        sender.initialize();
        service.sender = sender;
        final UploadQueue queue = new UploadQueue(service);
        queue.initialize();
        service.queue = queue;
        final UploadMonitor monitor = new UploadMonitor(service);
        monitor.initialize();
        service.monitor = monitor;
        service.helper = new UploadHelper(service);
        // A count mismatch is only logged; setup goes on and the service is still marked
        // initialized.
        if (service.componentCount != service.initializedComponentCount) {
            service.runtime.getLog().error.log("Not all upload components initialized", service.componentCount, service.initializedComponentCount);
        }
        service.initialized = true;
        service.runtime.getExecutor().checkThread();
        service.getDatabase().prepare();
        // Zero means no first start time is stored yet, so it is set once from the clock and kept
        // on later runs.
        if (service.runtime.getPreferences().firstStartTime.get() == 0L) {
            service.runtime.getPreferences().firstStartTime.set(service.runtime.clock.currentTimeMillis());
        }
        service.startProcessing();
    }
}
