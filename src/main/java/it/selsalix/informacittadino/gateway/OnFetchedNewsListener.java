package it.selsalix.informacittadino.gateway;

import it.selsalix.informacittadino.entity.News;

import java.util.List;

public interface OnFetchedNewsListener
{
    void onFetchedNewsSuccess(List<News> fetchedNews);

    /**
     * @param whatError 1 when the server could not be reached or answered an error status, 2 when the answer could not be parsed
     */
    void onError(int whatError);
}
