package pay

/** A payment's outcome. payType: 2 WeChat. status: 1 paid, 2 failed, 3 cancelled. msg: the reason shown for 2 and 3. */
class PayEvent(val payType: Int, val status: Int, val msg: String?)
