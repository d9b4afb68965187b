/*
 * Declares a download event type with no fields or behaviour.
 */
package com.brivazo.tt.filedownloader.event;

public class FileDownloadEvent {
}
