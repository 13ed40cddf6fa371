package unnamed;

/**
 * 結果映射器
 *
 * @param <T> upstream類型
 * @param <R> 結果類型
 */
public interface ResultMapper<T, R> {
    /**
     * 映射結果
     *
     * @param obj 上游
     * @return R
     */
    @NonNullMarker
    R map(@NonNullMarker Upstream<T> obj);
}
