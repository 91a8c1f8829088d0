package cn.evledex.common.http.asynchttp;

/**
 * [功能简述]<br>
 * http请求参数默认值<br>
 */
public final class AsyncHttpConstants {
	/**
	 * 请求连接总数
	 */
	public static final int MAX_TOTAL_CONNECTIONS = 200;
	/**
	 * 每条请求通道的连接数
	 */
	public static final int MAX_CONNECTIONS_PER_ROUTE = 30;
	/**
	 * 连接超时时间
	 */
	public static final int CONNECTION_TIMEOUT = 30 * 1000;
	/**
	 * 重试次数
	 */
	public static final int MAX_RETRY_COUNT = 3;
	/**
	 * 缓冲区大小
	 */
	public static final int SOCKET_BUFFER_SIZE = 8 * 1024;
	/**
	 * 压缩格式请求头
	 */
	public static final String ACCEPT_ENCODING_HEADER = "Accept-Encoding";
	/**
	 * 压缩格式编码
	 */
	public static final String GZIP_ENCODING = "gzip";
	/**
	 * HTTP协议默认版本
	 */
	public static final String DEFAULT_VERSION = "1.0";
	/**
	 * 默认编码
	 */
	public static final String CONTENT_CHARSET = "UTF-8";
	/**
	 * 文件的最大限制1G
	 */
	public static final long MAX_FILE_SIZE = 1024 * 1024 * 1024;
	/**
	 * 默认块大小1M
	 */
	public static long defaultBlockSize = 1024 * 1024;
	/**
	 * 默认userAgent
	 */
	public static String userAgent = "dev@mail.example";
}
