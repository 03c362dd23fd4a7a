/*
 * A separate service class whose calls land in RecordingService's shared CALLS log.
 */
package org.sample.plugin;

public class IdleService extends RecordingService {
}
