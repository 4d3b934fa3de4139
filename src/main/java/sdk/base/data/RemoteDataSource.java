package sdk.base.data;

/**
 * 远端数据：代码字典由行情服务器下发。
 */
public class RemoteDataSource {
}
