/*
 * Shares the in-memory logs as a text file. On click it writes every entry from LogFilterStore to
 * applog_devtools/log.txt under the app's files directory, adding stack traces where missing. It
 * then opens a share chooser with a FileProvider URI. Errors while writing or sharing are printed,
 * and the share analytics event is still sent.
 */
package com.bytedance.applog.devtools

import android.content.Intent
import android.net.Uri
import android.os.StrictMode
import android.view.View
import androidx.core.content.FileProvider
import com.bytedance.applog.devtools.ui.LogFragment
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import org.json.JSONObject

class ShareLogClickListener(val fragment: LogFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // 将内存中日志写入文件
        val dir= File(fragment.context.filesDir, "applog_devtools")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val targetPath = dir.path
        val outputFile = File(targetPath, "log.txt")
        try {
            // Opening the stream truncates the file, so each share replaces the previous log.
            val outputStream = FileOutputStream(outputFile)
            val writer = PrintWriter(outputStream)
            LogFilterStore.factory.getInstance().logs.value?.forEach {
                var message = it.toString()
                val throwable = it.throwable
                if (throwable != null && !message.contains("stacktrace:")) {
                    message = "$message\nstacktrace: ${ClassUtils.stackTraceToString(throwable)}"
                }
                writer.println(message)
            }

            writer.close()
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            builder.detectFileUriExposure()
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)//添加这一句表示对目标应用临时授权该Uri所代表的文件
            // The authority is the package name, so a FileProvider must be declared under that
            // authority covering this directory, or getUriForFile throws.
            val uri: Uri = FileProvider.getUriForFile(fragment.context, fragment.context.packageName, outputFile)
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            shareIntent.type = "*/*"
            fragment.context.startActivity(Intent.createChooser(shareIntent, "分享"))
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        val json = JSONObject()
        // Reports the number of entries in the LiveData, or 0 when it holds no value, whether or
        // not sharing succeeded.
        json.put("size", LogFilterStore.factory.getInstance().logs.value?.size ?: 0)
        DevToolsAppLog.trackEvent("devtools_share_log", json)
    }
}
