package banner

/** One red packet on the wheel; types 1 and 2 show the plain packet image. */
class PacketBean(var type: Int = 0)
