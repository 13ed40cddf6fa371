package unnamed;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableConverter;

/**
 * 結果映射器
 *
 * @param <T> upstream類型
 * @param <R> 結果類型
 */
public interface ResultMapper<T, R> extends ObservableConverter<T, R> {
    /**
     * 映射結果
     *
     * @param upstream 上游
     * @return R
     */
    @NonNull
    R apply(@NonNull Observable<T> upstream);
}
