package com.pay.alipay

/**
 * The map that PayTask.payV2 answers.
 */
class PayResult(rawResult: Map<String, String?>?) {

    /**
     * "9000" paid, "8000" processing, "6001" cancelled, "4000" failed
     */
    val resultStatus = rawResult?.get("resultStatus")
    val result = rawResult?.get("result")
    val memo = rawResult?.get("memo")

    override fun toString(): String {
        return "resultStatus={$resultStatus};memo={$memo};result={$result}"
    }
}
