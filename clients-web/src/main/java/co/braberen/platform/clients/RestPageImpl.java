package co.braberen.platform.clients;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;

/**
 * A page decoded from the JSON of a Spring page. Only content, number, size and totalElements are
 * read; the other properties, such as pageable and sort, are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestPageImpl<T> extends PageImpl<T> {

    private static final long serialVersionUID = 1L;

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public RestPageImpl(@JsonProperty("content") List<T> content,
                        @JsonProperty("number") int number,
                        @JsonProperty("size") int size,
                        @JsonProperty("totalElements") long totalElements) {
        // An unpaged empty page may carry size 0, which PageRequest rejects.
        super(content == null ? List.of() : content, PageRequest.of(number, Math.max(1, size)), totalElements);
    }

}
