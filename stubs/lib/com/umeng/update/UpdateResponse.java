// Stand-in for Umeng's update check result (com.umeng.update.UpdateResponse): an opaque reply passed back to showUpdateDialog.
package com.umeng.update;

public class UpdateResponse
{
}
