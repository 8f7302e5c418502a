CREATE TABLE IF NOT EXISTS t_pqt_prompt (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100) NOT NULL,
    fversion INT NOT NULL,
    fsystem_prompt VARCHAR(200),
    fsystem_prompt_tag CLOB,
    fuser_prompt VARCHAR(200),
    fuser_prompt_tag CLOB
);
